/*
 * Shows contact details for one of two data sets held in the current AppInfo, the company set or
 * the explotacion set. The details are an image, web, phone, address, email, social links, a
 * privacy link and the app version. onCreate builds every row once and wires click handlers that
 * read m_isCompanyInfo at tap time, so one set of views serves both data sets, and
 * infoSectionSelection rewrites the texts whenever that flag changes. Call and directions actions
 * pass permission checks first, and onRequestPermissionsResult resumes them after a grant. While
 * resumed, the activity listens for GPS and stores the first fix in the shared secure cache, which
 * the directions action reads.
 */
package com.zenmeren.apptransporteurbano.opciones;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplicationSecureCache;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.model.AppInfo;
import com.zenmeren.apptransporteurbano.model.AppInfoTable;
import com.zenmeren.apptransporteurbano.utils.GeoLocationUtils;
import com.zenmeren.apptransporteurbano.utils.LaunchUtils;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.GeoUtils;
import com.zenmeren.commons.utils.IGpsLocationUpdaterListener;
import com.zenmeren.commons.utils.InfoAlertManager;
import com.zenmeren.commons.utils.StringUtils;
import com.google.android.gms.maps.model.LatLng;

public class InfoActivity extends AppTransporteUrbanoActionBarActivity implements IGpsLocationUpdaterListener {

    /**
     * Loaded once in onCreate; the activity finishes when it is null, so every handler and refresh
     * method below dereferences it without a null check.
     */
    private AppInfo m_appInfo = null;
    /**
     * Selects which data set the rows show and act on; it starts true, so the first render shows
     * the company set, and handlers read it when tapped rather than when created.
     */
    private boolean m_isCompanyInfo = true;

    /**
     * These text views are shared by both data sets; refreshCompanyInfo and refreshExplotacionInfo
     * overwrite them on every switch.
     */
    private TextView tvWeb = null;
    private TextView tvPhone = null;
    private TextView tvAddress = null;
    private TextView tvEmail = null;
    private TextView tvPrivacy = null;

    /**
     * Tab buttons whose selected state mirrors m_isCompanyInfo; the ColorStateList set on them
     * changes their text color with that state.
     */
    private TextView m_btnCompany = null;
    private TextView m_btnExplotacion = null;

    private ImageView ivImage = null;

    /**
     * Becomes true only when every explotacion field is empty and its location is null; the tab
     * bar is then hidden and only the company set is ever shown.
     */
    private boolean m_isWithoutExplotacion = false;

    //region [OVERRIDE ACTIVITY]
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(R.layout.activity_info);

        // The custom title is only installed when an action bar exists; the rest of setup runs
        // either way.
        if (getAppTransporteUrbanoActionBar() != null){
            getAppTransporteUrbanoActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.section_rutas)));
            getAppTransporteUrbanoActionBar().setHomeButtonEnabled(true);
            getAppTransporteUrbanoActionBar().setDisplayHomeAsUpEnabled(true);
            getAppTransporteUrbanoActionBar().setDisplayShowCustomEnabled(true);
            getAppTransporteUrbanoActionBar().setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's XML layout params are dropped; the explicit
            // ActionBar.LayoutParams below supply size and centering instead.
            @SuppressLint("InflateParams") View actionBarView = inflater.inflate(R.layout.actionbar_title, null);

            TextView actionBarTitle = actionBarView.findViewById(R.id.actionbar_title_center);
            actionBarTitle.setTypeface(FontManager.getInstance().getHelveticaTypeface());
            actionBarTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_INFORMACION));

            actionBarView.setLayoutParams(new ActionBar.LayoutParams(
                                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            getAppTransporteUrbanoActionBar().setCustomView(actionBarView);
        }

        // Must run before any view wiring: if no AppInfo is available the screen closes and
        // returns early, before any listener that uses m_appInfo is created.
        m_appInfo = AppInfoTable.getCurrent().getApplicationAppInfo();

        if (m_appInfo == null){
            finish();
            return;
        }

        LinearLayout info_activity_seleccionar_pestanya = findViewById(R.id.info_activity_seleccionar_pestanya);
        info_activity_seleccionar_pestanya.setBackgroundColor(getResources().getColor(R.color.section_rutas));

        // All nine explotacion checks must pass to hide the tabs; for example, a set with only an
        // explotacion phone keeps the tab bar visible and lets the user switch.
        if (StringUtils.isEmpty(m_appInfo.getExplotacionAddress()) &&
                StringUtils.isEmpty(m_appInfo.getExplotacionEmail()) &&
                    StringUtils.isEmpty(m_appInfo.getExplotacionFacebook()) &&
                        StringUtils.isEmpty(m_appInfo.getExplotacionInfoImage()) &&
                            StringUtils.isEmpty(m_appInfo.getExplotacionPhone()) &&
                                StringUtils.isEmpty(m_appInfo.getExplotacionTwitter()) &&
                                    StringUtils.isEmpty(m_appInfo.getExplotacionWeb()) &&
                                        StringUtils.isEmpty(m_appInfo.getExplotacionYoutube()) && m_appInfo.getExplotacionLocation() == null){

            m_isWithoutExplotacion = true;
            info_activity_seleccionar_pestanya.setVisibility(View.GONE);
        }

        m_btnCompany = findViewById(R.id.actionbar_plano_paradasBtn);
        m_btnCompany.setTypeface(FontManager.getInstance().getOpenSansBold());
        m_btnCompany.setTextColor(getResources().getColorStateList(R.color.tcs_white_to_section_rutas));
        m_btnCompany.setText(AppTransporteUrbanoApplication.getInstance().getEmpresaName());
        // The flag is set before infoSectionSelection runs because that method reads it to pick
        // the refresh method and the button selection states.
        m_btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                m_isCompanyInfo = true;
                infoSectionSelection();
            }
        });

        m_btnExplotacion = findViewById(R.id.actionbar_plano_lineasBtn);
        m_btnExplotacion.setTypeface(FontManager.getInstance().getOpenSansBold());
        m_btnExplotacion.setTextColor(getResources().getColorStateList(R.color.tcs_white_to_section_rutas));
        m_btnExplotacion.setText(AppTransporteUrbanoApplication.getInstance().getExplotacionName());
        m_btnExplotacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                m_isCompanyInfo = false;
                infoSectionSelection();
            }
        });

        ivImage = findViewById(R.id.info_activity_image);

        LinearLayout info_activity_web = findViewById(R.id.info_activity_web);
        info_activity_web.setContentDescription(generateContentDescription(I18nUtils.getTranslatedResource(R.string.TR_WEB)));
        // The URL is chosen from the current data set when tapped, so the same row opens the
        // company or explotacion web depending on the active tab; the value passes through the
        // null-safe getter before launching.
        info_activity_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                if (m_isCompanyInfo){
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getCompanyWeb()));
                }
                else {
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getExplotacionWeb()));
                }
            }
        });
        // Each row shares one item layout, so the icon and text are found by the same ids inside
        // each row container rather than in the whole activity.
        ImageView ivWebsite = info_activity_web.findViewById(R.id.item_buscar_predef_options_icon);
        ivWebsite.setImageResource(R.drawable.ic_website);

        tvWeb = info_activity_web.findViewById(R.id.item_buscar_predef_options_text);
        tvWeb.setTypeface(FontManager.getInstance().getHelveticaTypeface());
        tvWeb.setTextColor(getResources().getColor(R.color.section_rutas));

        LinearLayout info_activity_phone = findViewById(R.id.info_activity_phone);
        info_activity_phone.setContentDescription(I18nUtils.getTranslatedResource(R.string.TR_LLAMAR_A_INFORMACION));
        info_activity_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {

                // When checkCallPermission returns false no call is placed here; the call is
                // placed later from onRequestPermissionsResult once the call permission request is
                // granted.
                if (checkCallPermission()) {
                    launchCall();
                }
            }
        });
        ImageView ivPhone = info_activity_phone.findViewById(R.id.item_buscar_predef_options_icon);
        ivPhone.setImageResource(R.drawable.ic_phonecall);

        tvPhone = info_activity_phone.findViewById(R.id.item_buscar_predef_options_text);
        tvPhone.setTypeface(FontManager.getInstance().getHelveticaTypeface());

        LinearLayout info_activity_address = findViewById(R.id.info_activity_address);
        info_activity_address.setContentDescription(I18nUtils.getTranslatedResource(R.string.TR_COMO_LLEGAR_A_LA_OFICINA));
        info_activity_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                // Same pattern as the phone row: directions start now only with location
                // permission, otherwise onRequestPermissionsResult calls manageComoLlegar after a
                // grant.
                if (checkLocationPermission()) {

                    manageComoLlegar();
                }
            }
        });
        ImageView ivAddress = info_activity_address.findViewById(R.id.item_buscar_predef_options_icon);
        ivAddress.setImageResource(R.drawable.ic_ubicar_en_mapa_grey);

        tvAddress = info_activity_address.findViewById(R.id.item_buscar_predef_options_text);
        tvAddress.setTypeface(FontManager.getInstance().getHelveticaTypeface());

        LinearLayout info_activity_email = findViewById(R.id.info_activity_email);
        info_activity_email.setContentDescription(I18nUtils.getTranslatedResource(R.string.TR_ENVIAR_EMAIL));
        info_activity_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                if (m_isCompanyInfo){
                    LaunchUtils.launchEmailAddress(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getCompanyEmail()));
                }
                else {
                    LaunchUtils.launchEmailAddress(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getExplotacionEmail()));
                }
            }
        });
        ImageView ivEmail = info_activity_email.findViewById(R.id.item_buscar_predef_options_icon);
        ivEmail.setImageResource(R.drawable.ic_email);

        tvEmail = info_activity_email.findViewById(R.id.item_buscar_predef_options_text);
        tvEmail.setTypeface(FontManager.getInstance().getHelveticaTypeface());
        tvEmail.setTextColor(getResources().getColor(R.color.section_rutas));

        LinearLayout info_activity_privacy = findViewById(R.id.info_activity_privacy);
        info_activity_privacy.setContentDescription(I18nUtils.getTranslatedResource(R.string.TR_POLITICA_DE_PRIVACIDAD));
        info_activity_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {

                // Unlike the other handlers, this one re-reads AppInfo from the table at tap time,
                // hence its own null check; an empty legal info makes the tap do nothing.
                AppInfo appInfo = AppInfoTable.getCurrent().getApplicationAppInfo();
                if (appInfo != null && !StringUtils.isEmpty(appInfo.getLegalInfo())) {
                    // The legal info is treated as HTML: markup is stripped with Html.fromHtml and
                    // the remaining plain text is launched as the URL.
                    String cleaned = Html.fromHtml(appInfo.getLegalInfo()).toString();
                    LaunchUtils.launchURL(InfoActivity.this, cleaned);
                }
            }
        });
        ImageView ivPrivacy = info_activity_privacy.findViewById(R.id.item_buscar_predef_options_icon);
        ivPrivacy.setImageResource(R.drawable.ic_policy);

        // Three dp of padding on every side shrinks the policy icon inside its slot; the pixel
        // value depends on screen density.
        int paddingPrivacy = DimensionUtils.getPixelsFromDPI(3);
        ivPrivacy.setPadding(paddingPrivacy, paddingPrivacy, paddingPrivacy, paddingPrivacy);

        tvPrivacy = info_activity_privacy.findViewById(R.id.item_buscar_predef_options_text);
        tvPrivacy.setTypeface(FontManager.getInstance().getHelveticaTypeface());
        tvPrivacy.setText(I18nUtils.getTranslatedResource(R.string.TR_POLITICA_DE_PRIVACIDAD));
        tvPrivacy.setTextColor(getResources().getColor(R.color.section_rutas));

        // The three social icons follow the web row's pattern: the target URL is picked from the
        // active data set at tap time.
        ImageView info_activity_facebook = findViewById(R.id.info_activity_facebook);
        info_activity_facebook.setContentDescription(generateContentDescription(I18nUtils.getTranslatedResource(R.string.TR_FACEBOOK)));
        info_activity_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                if (m_isCompanyInfo){
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getCompanyFacebook()));
                }
                else {
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getExplotacionFacebook()));
                }
            }
        });

        ImageView info_activity_twitter = findViewById(R.id.info_activity_twitter);
        info_activity_twitter.setContentDescription(generateContentDescription(I18nUtils.getTranslatedResource(R.string.TR_TWITTER)));
        info_activity_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                if (m_isCompanyInfo){
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getCompanyTwitter()));
                }
                else {
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getExplotacionTwitter()));
                }
            }
        });

        ImageView info_activity_youtube = findViewById(R.id.info_activity_youtube);
        info_activity_youtube.setContentDescription(generateContentDescription(I18nUtils.getTranslatedResource(R.string.TR_YOUTUBE)));
        info_activity_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _v) {
                if (m_isCompanyInfo){
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getCompanyYoutube()));
                }
                else {
                    LaunchUtils.launchURL(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getExplotacionYoutube()));
                }
            }
        });

        // Initial render; it has to come after all text views and ivImage are assigned, since the
        // refresh methods write to them directly.
        infoSectionSelection();

        TextView tvVersionInfo = findViewById(R.id.info_activity_version_info);
        tvVersionInfo.setTypeface(FontManager.getInstance().getHelveticaTypeface());

        // If the package lookup fails, pInfo stays null and the label reads "v-" instead of the
        // version name.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersionInfo.setText(String.format("v%s", pInfo != null ? pInfo.versionName : "-"));
    }
    //endregion

    private String generateContentDescription(@NonNull String _elementName){
        // Joins three translated parts with single spaces, for example the accede word, the
        // preposition and "Web", giving the spoken label for the web row.
        return I18nUtils.getTranslatedResource(R.string.TR_ACCEDER) + " " + I18nUtils.getTranslatedResource(R.string.TR_A) + " " + _elementName;
    }

    /**
     * Dials the phone of the active data set; reached both from the phone row after a passed check
     * and from the call permission result.
     */
    private void launchCall() {
        if (m_isCompanyInfo){

            LaunchUtils.launchPhoneCall(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getCompanyPhone()));
        }
        else {
            LaunchUtils.launchPhoneCall(InfoActivity.this, StringUtils.getStringNullSafe(m_appInfo.getExplotacionPhone()));
        }
    }

    /**
     * Directions need both a destination and a cached device location: with no destination for the
     * active set nothing happens, and with no device fix an error dialog is shown instead.
     */
    private void manageComoLlegar() {

        if (m_isCompanyInfo){
            if (m_appInfo.getCompanyLocation() != null){

                // The device location comes from the secure cache, filled by
                // onNewLocationObtained; it may hold a fix from an earlier resume.
                if (AppTransporteUrbanoApplicationSecureCache.getInstance().getDeviceLocation() != null){

                    // Locations built with an empty provider name only carry coordinates, which is
                    // all the directions intent receives here.
                    Location startLoc = new Location("");
                    startLoc.setLatitude(AppTransporteUrbanoApplicationSecureCache.getInstance().getDeviceLocation().latitude);
                    startLoc.setLongitude(AppTransporteUrbanoApplicationSecureCache.getInstance().getDeviceLocation().longitude);
                    Location endLoc = new Location("");
                    // The destination uses the separate latitude and longitude getters; only the
                    // location object's null check guards them.
                    endLoc.setLatitude(m_appInfo.getCompanyLocationLatitude());
                    endLoc.setLongitude(m_appInfo.getCompanyLocationLongitude());
                    GeoUtils.comoLlegarIntent(InfoActivity.this, startLoc, endLoc);
                }
                else {

                    InfoAlertManager.showInfoDialog(InfoActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_SIN_UBICACION), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
                }
            }
        }
        else{

            if (m_appInfo.getExplotacionLocation() != null){

                if (AppTransporteUrbanoApplicationSecureCache.getInstance().getDeviceLocation() != null){

                    Location startLoc = new Location("");
                    startLoc.setLatitude(AppTransporteUrbanoApplicationSecureCache.getInstance().getDeviceLocation().latitude);
                    startLoc.setLongitude(AppTransporteUrbanoApplicationSecureCache.getInstance().getDeviceLocation().longitude);
                    Location endLoc = new Location("");
                    endLoc.setLatitude(m_appInfo.getExplotacionLocationLatitude());
                    endLoc.setLongitude(m_appInfo.getExplotacionLocationLongitude());
                    GeoUtils.comoLlegarIntent(InfoActivity.this, startLoc, endLoc);
                }
                else {

                    InfoAlertManager.showInfoDialog(InfoActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_SIN_UBICACION), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
                }
            }
        }
    }

    /**
     * Fills the shared views with company data; the address prefers the stored text and falls back
     * to reverse geocoding the company location.
     */
    private void refreshCompanyInfo(){

        AppTransporteUrbanoApplication.getInstance().getImageLoader().displayImage(m_appInfo.getCompanyInfoImage(), ivImage);
        tvWeb.setText(StringUtils.getStringNullSafe(m_appInfo.getCompanyWeb()));
        tvPhone.setText(StringUtils.getStringNullSafe(m_appInfo.getCompanyPhone()));

        // When the address text is empty and there is no location, or geocoding returns null,
        // tvAddress is left unchanged by this method.
        if (!StringUtils.isEmpty(m_appInfo.getCompanyAddress())){

            tvAddress.setText(m_appInfo.getCompanyAddress());
        }
        else if (m_appInfo.getCompanyLocation() != null){

            Address address = GeoLocationUtils.getAddressByLocation(InfoActivity.this, new LatLng(m_appInfo.getCompanyLocationLatitude(), m_appInfo.getCompanyLocationLongitude()));
            if (address != null){

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++){

                    sb.append(address.getAddressLine(i));
                    sb.append(" ");
                }
                tvAddress.setText(sb.toString());
            }
        }

        tvEmail.setText(StringUtils.getStringNullSafe(m_appInfo.getCompanyEmail()));
    }

    /**
     * Mirror of refreshCompanyInfo for the explotacion fields, with the same address fallback and
     * the same rule of leaving tvAddress untouched when no address can be built.
     */
    private void refreshExplotacionInfo(){

        AppTransporteUrbanoApplication.getInstance().getImageLoader().displayImage(m_appInfo.getExplotacionInfoImage(), ivImage);
        tvWeb.setText(StringUtils.getStringNullSafe(m_appInfo.getExplotacionWeb()));
        tvPhone.setText(StringUtils.getStringNullSafe(m_appInfo.getExplotacionPhone()));

        if (!StringUtils.isEmpty(m_appInfo.getExplotacionAddress())){

            tvAddress.setText(m_appInfo.getExplotacionAddress());
        }
        else if (m_appInfo.getExplotacionLocation() != null){

            Address address = GeoLocationUtils.getAddressByLocation(InfoActivity.this, new LatLng(m_appInfo.getExplotacionLocationLatitude(), m_appInfo.getExplotacionLocationLongitude()));
            if (address != null){

                StringBuilder sb = new StringBuilder();
                // Same inclusive loop as the company version, appending each address line followed
                // by a space.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++){

                    sb.append(address.getAddressLine(i));
                    sb.append(" ");
                }
                tvAddress.setText(sb.toString());
            }
        }

        tvEmail.setText(StringUtils.getStringNullSafe(m_appInfo.getExplotacionEmail()));
    }

    //region [ANDROID LIFE CYCLE MANAGEMENT]
    @Override
    public void onResume() {
        super.onResume();

        // Registration here pairs with the removal in onPause, so the listener is only active
        // while the screen is in the foreground.
        AppTransporteUrbanoApplication.getCurrent().getGpsLocationUpdater().addGpsListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        System.gc();

        // Removing the listener and stopping updates together means the shared updater does not
        // keep running after this screen leaves the foreground.
        AppTransporteUrbanoApplication.getCurrent().getGpsLocationUpdater().removeGpsListener(this);
        AppTransporteUrbanoApplication.getCurrent().getGpsLocationUpdater().stopUpdatesForLocation();
    }
    //endregion

    //region [IGpsLocationUpdaterListener]
    @Override
    public void onNewLocationObtained(Location _location) {

        // Only a non-null fix is cached; the listener then detaches and stops updates whatever was
        // received, so at most one fix is taken per registration.
        if (_location != null){
            AppTransporteUrbanoApplicationSecureCache.getInstance().setDeviceLocation(new LatLng(_location.getLatitude(), _location.getLongitude()));
        }

        AppTransporteUrbanoApplication.getCurrent().getGpsLocationUpdater().removeGpsListener(this);
        AppTransporteUrbanoApplication.getCurrent().getGpsLocationUpdater().stopUpdatesForLocation();
    }

    /**
     * Intentionally empty callbacks: disabled providers or a missing fix leave the cache as it is,
     * and manageComoLlegar then shows its no-location dialog.
     */
    @Override
    public void onGpsProvidersDisabled() {

    }

    @Override
    public void onLocationNotFound() {

    }
    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // The inflated item is disabled and given the screen title as its content description, so
        // it cannot be triggered but is read out by accessibility services.
        getMenuInflater().inflate(R.menu.menu_fake, menu);

        MenuItem fakeItem = menu.findItem(R.id.fake_action);
        fakeItem.setEnabled(false);
        MenuItemCompat.setContentDescription(fakeItem, I18nUtils.getTranslatedResource(R.string.TR_INFORMACION));


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item){

        switch (_item.getItemId()) {
            // The home arrow behaves like the back button, closing this screen.
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(_item);
        }
    }

    //region [MY METHODS]
    private void infoSectionSelection(){

        // Without explotacion data the tab buttons are hidden, so their selected states are not
        // updated and the company set is always rendered.
        if (m_isWithoutExplotacion){
            refreshCompanyInfo();
        }
        else {
            // Exactly one of the two buttons is selected at a time, matching the data set about to
            // be rendered.
            m_btnCompany.setSelected(m_isCompanyInfo);
            m_btnExplotacion.setSelected(!m_isCompanyInfo);
            if (m_isCompanyInfo){

                refreshCompanyInfo();
            }
            else {
                refreshExplotacionInfo();
            }
        }
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A location grant restarts GPS updates with the arguments 1000 and 100 and immediately
        // retries directions, which use whatever fix is already cached.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            // An empty grantResults array counts as a denial and shows the location permission
            // dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restart location updates after obtaining permission.
                AppTransporteUrbanoApplication.getCurrent().getGpsLocationUpdater().startUpdatesForLocation(1000, 100);

                manageComoLlegar();
            } else {
                // Permission denied.
                InfoAlertManager.showInfoDialog(this, I18nUtils.getTranslatedResource(R.string.TR_LOCATION_PERMISSION_NEEDED), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
            }
        }
        else if (requestCode == REQUEST_CODE_CALL_PERMISSION) {
            // The call is placed only after an explicit grant for the call permission request; an
            // empty result falls through to the denial dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                launchCall();
            } else {
                // Permission denied.
                InfoAlertManager.showInfoDialog(this, I18nUtils.getTranslatedResource(R.string.TR_CALL_PERMISSION_NEEDED), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
            }
        }
    }
}
