/*
 * Shows how much CO2 the user has saved. onCreate styles the action bar and views, loads the
 * looping cloud animations and, if a network is available, asks the "/co2" web service for the
 * value while a progress dialog is shown. This activity is the listener for that request.
 * onCO2Response writes the value into m_tvAhorroTotal, and error paths show a dialog that finishes
 * the activity. Both go through m_Handler. Each onResume resizes the total view and restarts the
 * clouds. The share action sends whatever text the total view holds at that moment.
 */
package com.zenmeren.apptransporteurbano.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.StaticResources;
import com.zenmeren.apptransporteurbano.model.AppInfo;
import com.zenmeren.apptransporteurbano.model.AppInfoTable;
import com.zenmeren.apptransporteurbano.utils.GenericUtils;
import com.zenmeren.apptransporteurbano.webservices.co2.CO2Request;
import com.zenmeren.apptransporteurbano.webservices.co2.CO2Response;
import com.zenmeren.apptransporteurbano.webservices.co2.CO2Service;
import com.zenmeren.apptransporteurbano.webservices.co2.ICO2ResponseListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.InfoAlertManager;
import com.zenmeren.commons.utils.NetworkUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.webservice.ServiceResponseError;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CO2Activity extends AppTransporteUrbanoActionBarActivity
		implements ICO2ResponseListener{

	/**
	 * Default CO2 amount per elapsed second, used by getCurrentSavedCO2 when AppInfo supplies no
	 * multiplier.
	 */
	private static final double KGS_COEFICIENT = 0.085;
	private static final double DAYS_IN_YEAR = 365;
	private static final double SECS_IN_DAY = 86400;
	private static final int PIXEL_AHORRO_ADJUSTMENT = 18;

	private TextView m_tvAhorroTotal;
	private TextView m_tvColaboracion;
	private ImageView nubeLeft;
	private ImageView nubeRight;
	private Animation m_animRight;
	private Animation m_animLeft;
	private Animation m_fadeLeftCloudIn;
	private Animation m_fadeRightCloudIn;
	private Animation m_cloudLeftFullAnimation;
	private Animation m_cloudRightFullAnimation;
	private ProgressDialog m_progress;
	/**
	 * Built when the activity is constructed, so it posts to the UI thread. Results and error
	 * dialogs are routed through it, so they touch views on that thread whatever thread delivers
	 * the service callback.
	 */
	private Handler m_Handler = new Handler();
	private DecimalFormat m_df = new DecimalFormat("#.##");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_co2);
        // The action bar can be null. In that case the screen keeps working, just without the
        // centred custom title.
        if(getAppTransporteUrbanoActionBar() != null) {
            getAppTransporteUrbanoActionBar().setBackgroundDrawable(
                    getResources().getDrawable(mSectionColorDrawable));
            getAppTransporteUrbanoActionBar().setHomeButtonEnabled(true);
            getAppTransporteUrbanoActionBar().setDisplayHomeAsUpEnabled(true);
            getAppTransporteUrbanoActionBar().setDisplayShowCustomEnabled(true);
            getAppTransporteUrbanoActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.actionbar_title, null);
            TextView titulo = v
                    .findViewById(R.id.actionbar_title_center);
            titulo.setTypeface(FontManager.getInstance().getHelveticaTypeface());
            titulo.setText(I18nUtils.getTranslatedResource(R.string.TR_CO2));
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            v.setLayoutParams(params);
            getAppTransporteUrbanoActionBar().setCustomView(v);
        }

		m_tvAhorroTotal = findViewById(R.id.co2_activity_ahorro_total);
		m_tvAhorroTotal.setTypeface(FontManager.getInstance()
				.getHelveticaTypefaceBold());

		m_tvColaboracion = findViewById(R.id.co2_activity_colaboracion_message);
		m_tvColaboracion.setTypeface(FontManager.getInstance()
				.getHelveticaTypeface());

		nubeLeft = findViewById(R.id.co2_activity_nube_left);
		nubeRight = findViewById(R.id.co2_activity_nube_right);
		ImageView munyecoAhorro = findViewById(R.id.co2_activity_munyeco_ahorro);
		munyecoAhorro.setContentDescription(I18nUtils.getTranslatedResource(R.string.TR_GRACIAS_POR_USAR_TRANSPORTE_PUBLICO));
		// Tints the figure image with the section colour. Any failure is only printed, so the
		// screen still opens with the image the layout declares.
		try {
			GenericUtils.changeBitmapColor(BitmapFactory.decodeResource(getResources(), StaticResources.getInstance().getImagenAhorroCO2().intValue()), munyecoAhorro, getResources().getColor(R.color.section_co2));
		} catch (Exception e) {
            e.printStackTrace();
		}
		// Animations must be loaded here because onResume, which runs after onCreate, starts
		// m_cloudLeftFullAnimation and m_cloudRightFullAnimation.
		loadAnimations();
		launchCO2Service();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed on pause so the dialog does not stay attached to a window that is going away.
		dismissProgressDialog();
	}
	
	private void dismissProgressDialog() {
		if(m_progress != null) {
			m_progress.dismiss();
		}
	}

	/**
	 * Loads and configures every cloud animation. Only the two full animations are started in this
	 * class, and their listeners keep them running for as long as the screen is shown.
	 */
	private void loadAnimations() {
		m_animRight = AnimationUtils.loadAnimation(this, R.anim.cloud_right_out);
		m_animRight.setFillEnabled(true);
		m_animRight.setFillBefore(true);
		m_animRight.setFillAfter(false);
		
		m_animLeft = AnimationUtils.loadAnimation(this, R.anim.cloud_left_out);
		m_animLeft.setFillAfter(false);

		m_fadeLeftCloudIn = AnimationUtils.loadAnimation(this, R.anim.cloud_fade_in);
		m_fadeLeftCloudIn.setFillAfter(true);
		
		m_animRight.setFillEnabled(true);
		m_animRight.setFillBefore(true);
		m_fadeRightCloudIn = AnimationUtils.loadAnimation(this, R.anim.cloud_fade_in);
		m_fadeRightCloudIn.setFillAfter(true);
		
		m_cloudLeftFullAnimation = AnimationUtils.loadAnimation(this, R.anim.cloud_left_full_animation);
		m_cloudLeftFullAnimation.setFillAfter(true);
        m_cloudRightFullAnimation = AnimationUtils.loadAnimation(this, R.anim.cloud_right_full_animation);
        m_cloudRightFullAnimation.setFillAfter(true);
		
		// Restart each cloud animation when it ends so the clouds loop
		m_cloudLeftFullAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			// Hiding, clearing and then restarting the same Animation object runs it again from
			// the beginning on every end.
			@Override
			public void onAnimationEnd(Animation animation) {
				nubeLeft.setVisibility(View.INVISIBLE);
				nubeLeft.clearAnimation();
				nubeLeft.startAnimation(m_cloudLeftFullAnimation);
			}
		});
		
		m_cloudRightFullAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				nubeRight.setVisibility(View.INVISIBLE);
				nubeRight.clearAnimation();
				nubeRight.startAnimation(m_cloudRightFullAnimation);
				
			}
		});
		
	}

	/**
	 * Runs on every resume. It refills the collaboration message with the current town name, sizes
	 * the total view as a square, and restarts both clouds.
	 */
	private void refreshData() {
		m_tvColaboracion
				.setText(String.format(
						I18nUtils.getTranslatedResource(R.string.TR_COLABORACION_EN_PLACEHOLDER),
						AppTransporteUrbanoApplication.getInstance()
								.getPoblacionName()));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Half of the screen width left after subtracting the pixels returned for 52. For example,
		// 1080 px wide with 156 px returned gives (1080 - 156) / 2 = 462 px for both width and
		// height.
		int size = (int) ((metrics.widthPixels - DimensionUtils
				.getPixelsFromDPI(52)) / 2.0f);
		RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) m_tvAhorroTotal
				.getLayoutParams();
		parameters.width = size;
		parameters.height = size;
		m_tvAhorroTotal.setLayoutParams(parameters);

		// Calling startAnimation again on resume replaces any animation still attached, so the
		// loop starts over rather than doubling.
		nubeLeft.startAnimation(m_cloudLeftFullAnimation);
		nubeRight.startAnimation(m_cloudRightFullAnimation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the single item of a placeholder menu as the share action by giving it the share
		// icon and a translated title.
		getMenuInflater().inflate(R.menu.menu_fake, menu);
		MenuItem itemShare = menu.findItem(R.id.fake_action);
		itemShare.setIcon(R.drawable.ic_action_social_share);
		itemShare.setTitle(I18nUtils.getTranslatedResource(R.string.TR_COMPARTIR));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home goes back and the placeholder item shares. Anything else is left to the base class.
		if (id == android.R.id.home) {
			super.onBackPressed();
			return true;
		} else if (id == R.id.fake_action) {
			shareCO2();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the share text from the AppInfo template by substituting the displayed total and the
	 * app URL. Nothing happens when there is no AppInfo. Before the service answers, the total is
	 * whatever text the view already had.
	 */
	public void shareCO2() {
		String message;

		AppInfo currentAppInfo = AppInfoTable.getCurrent()
				.getApplicationAppInfo();
		if (currentAppInfo != null) {
			message = StringUtils.getStringNullSafe(currentAppInfo
					.getShareCo2EmailText());
			message = message.replace("#AHORRO_USUARIO_CO2#",
					m_tvAhorroTotal.getText());
			message = message.replace("#APP_URL#", currentAppInfo.getAppUrl());

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);

			// When the configured subject is empty, the app name is used instead. The same choice
			// is made for both the title and the subject extras.
			shareIntent
					.putExtra(
							Intent.EXTRA_TITLE,
							StringUtils
									.isEmpty(currentAppInfo
											.getShareCo2EmailSubject()) ? I18nUtils
									.getTranslatedResource(R.string.app_name)
									: currentAppInfo.getShareCo2EmailSubject());
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.isEmpty(currentAppInfo.getShareCo2EmailSubject()) ? I18nUtils.getTranslatedResource(R.string.app_name) : currentAppInfo.getShareCo2EmailSubject());

			startActivity(Intent.createChooser(shareIntent,
					I18nUtils.getTranslatedResource(R.string.TR_ABRIR_CON)));

			// The event is tracked once the chooser is launched, whether or not the user finally
			// shares.
			TrackerManager.getInstance().trackEvent("SHARE", "SHARE_CO2", "");
		}

	}

	/**
	 * Returns the seconds elapsed since 1 January 00:00 local time of the current year; 2
	 * January 00:00 gives 86400. The float division keeps 24 bits of precision. Past 16,777,216
	 * seconds (around early July), results move in steps of 2 seconds.
	 */
	private long getSecondsInYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long initYearMiliseconds = calendar.getTimeInMillis();
		long currentMiliseconds = System.currentTimeMillis();
		float seconds = (currentMiliseconds - initYearMiliseconds) / 1000.0f;
		return (long) seconds;

	}

	/**
	 * Local estimate: elapsed seconds of the year times the coefficient. For example, 2 January
	 * 00:00 gives 86400 × 0.085 = 7344. AppInfo must exist here because it is dereferenced without
	 * a check. A configured multiplier passes through floatValue first, so it carries only float
	 * precision.
	 */
	private double getCurrentSavedCO2() {
		long secondsInYear = getSecondsInYear();
		AppInfo currentAppInfo = AppInfoTable.getCurrent()
				.getApplicationAppInfo();
		double kgsCoeficient = KGS_COEFICIENT;

		if (currentAppInfo.getMultiplierSeconds() != null) {
			kgsCoeficient = currentAppInfo.getMultiplierSeconds().floatValue();
		}
		return secondsInYear * kgsCoeficient;
	}

	/**
	 * Without network, a dialog is shown that finishes the activity and no request is made.
	 * Otherwise an empty CO2Request goes to the base web-service URL plus "/co2", and this
	 * activity receives the result.
	 */
	private void launchCO2Service() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			m_progress = ProgressDialog.show(this, "", I18nUtils.getTranslatedResource(R.string.TR_OBTENIENDO_INFORMACION_ACTUALIZADA));
			
			CO2Service co2service = new CO2Service();
			String serviceUrl = AppTransporteUrbanoApplication.getInstance()
					.getWebservicesBaseURL()
					+ "/co2";
			co2service.setServiceUrl(serviceUrl);
			CO2Request co2Request = new CO2Request();
			
			co2service.getCO2Async(co2Request, this);
		} else {
			InfoAlertManager.showInfoDialogWithActivityToFinish(this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_RED_NO_DISPONIBLE), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
		}
	}

	@Override
	public void onError(ServiceResponseError service) {
		if (service != null && !StringUtils.isEmpty(service.getMessage())) {
			showErrorDialog(service.getMessage());
		} else {
			showErrorDialog(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_RECUPERANDO_CO2));
		}
	}

	@Override
	public void onCO2Response(final CO2Response response) {
		dismissProgressDialog();
		if (response != null) {
			// Only an explicit TRUE counts as success, so a null success flag is handled as a
			// failure.
			if (Boolean.TRUE.equals(response.getSuccess())) {
				m_Handler.post(new Runnable() {

					@Override
					public void run() {
						m_tvAhorroTotal.setText(String.format(I18nUtils.getTranslatedResource(R.string.TR_DE_CO2_PLACEHOLDER), StringUtils.getStringNullSafe(response.getCO2Value())));
					}
				});
			} else {
				showErrorDialog(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_RECUPERANDO_CO2));
			}
		} else {
			showErrorDialog(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_RECUPERANDO_CO2));
		}
	}

	/**
	 * Posted through m_Handler so it can be called from any callback thread. Accepting the dialog
	 * finishes the activity.
	 */
	private void showErrorDialog(final String message) {
		m_Handler.post(new Runnable() {

			@Override
			public void run() {
				InfoAlertManager.showInfoDialogWithActivityToFinish(
						CO2Activity.this,
						message,
						I18nUtils
								.getTranslatedResource(R.string.TR_ACEPTAR));
			}

		});
	}

}
