/*
 * Shows the extra-options screen: a row of option tiles, login and register buttons or the
 * logged-in email with a logout button, and a profile image that a logged-in user can replace from
 * the gallery or the camera. onCreate picks a layout by app variant, builds the action bar, sizes
 * and fills the tiles through fillMenuContainer, wires the buttons and then calls
 * configureActivity, which logout also reruns to swap between the logged-out and logged-in views.
 * A new picture goes from the context menu, through a camera-permission check or an external
 * activity, into onActivityResult and then performUserUpdate, which sends the user to the account
 * web service; the reply comes back in onCODAccountResponse. m_currentUser, m_sFotoLocalPath and
 * m_progress are the state these steps share, and UI changes made from callbacks are posted
 * through m_handler.
 */
package com.zenmeren.apptransporteurbano.opciones;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.StaticResources;
import com.zenmeren.apptransporteurbano.activities.AppTransporteUrbanoActionBarActivity;
import com.zenmeren.apptransporteurbano.custom.CustomProgressDialog;
import com.zenmeren.apptransporteurbano.model.User;
import com.zenmeren.apptransporteurbano.settings.AppSettings;
import com.zenmeren.apptransporteurbano.utils.GenericUtils;
import com.zenmeren.apptransporteurbano.utils.ImagePickerUtils;
import com.zenmeren.apptransporteurbano.utils.LaunchUtils;
import com.zenmeren.apptransporteurbano.utils.LoginUtils;
import com.zenmeren.codroidaccount.CODAccountSerializer;
import com.zenmeren.codroidaccount.ICODAccountObject;
import com.zenmeren.codroidaccount.webservices.CODAccountRequest;
import com.zenmeren.codroidaccount.webservices.CODAccountResponse;
import com.zenmeren.codroidaccount.webservices.CODAccountResponseListener;
import com.zenmeren.codroidaccount.webservices.CODAccountService;
import com.zenmeren.codroidaccount.webservices.CODAccountService.CODAccountServiceType;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.BitmapUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.InfoAlertManager;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.commons.webservice.ServiceResponseError;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;

public class MasOpcionesMainActivity extends AppTransporteUrbanoActionBarActivity implements CODAccountResponseListener
{
	/**
	 * Profile picture view; it also anchors the image-source context menu and is reset to the
	 * placeholder badge by configureActivity.
	 */
	private CircleImageView m_ivProfileImage;
	private LinearLayout m_llLoginButtonsContainer;
	private LinearLayout m_llLoggedButtonsContainer;
	private TextView m_tvLoggedEmail;
	/**
	 * Read again by configureActivity on every refresh; performUserUpdate does nothing while it is
	 * null.
	 */
	private User m_currentUser;
	/**
	 * Created during construction with no looper argument, so it binds to the looper of the thread
	 * that builds the activity; runnables posted from the loader and service callbacks run on that
	 * thread.
	 */
	private Handler m_handler = new Handler();

	/**
	 * Icon size in the units passed to DimensionUtils.getPixelsFromDPI, set by fillMenuContainer
	 * to 65 or 75.
	 */
	private int miBallSize;

	/**
	 * Fraction of the computed cell width used as icon padding in the non-Alicante layout; a cell
	 * of 180 px gives (int)(180 * 0.125) = 22 px on each side.
	 */
	private static final float PADDING_PORCENTAJE = 0.125f;
	private static final float PADDING_PORCENTAJE_BOTTOM = 0.01302f;
	/**
	 * Passed through DimensionUtils.getPixelsFromDPI and applied to all four sides of each tile
	 * icon in the Alicante layout.
	 */
	private static final int BALL_PADDING_SIZE = 18;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The two layouts must both contain every view id looked up below, because the lookups are
		// made without null checks.
		if (GenericUtils.isAlicanteApp())
		{
			setContentView(R.layout.activity_mas_opciones_alicante);
		}
		else
		{
			setContentView(R.layout.activity_mas_opciones);
		}

		// The action bar may be absent, so all title and navigation setup is skipped rather than
		// dereferencing null.
		if (getAppTransporteUrbanoActionBar() != null)
		{
			getAppTransporteUrbanoActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mas_opciones_actionbar)));
			getAppTransporteUrbanoActionBar().setHomeButtonEnabled(true);
			getAppTransporteUrbanoActionBar().setDisplayHomeAsUpEnabled(true);
			getAppTransporteUrbanoActionBar().setDisplayShowCustomEnabled(true);
			getAppTransporteUrbanoActionBar().setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null root, so the view gets no layout params from a parent; the
			// MATCH_PARENT, centered params are set explicitly before it becomes the custom view.
			View customNav = inflater.inflate(R.layout.actionbar_title, null);
			TextView tvTitle = customNav.findViewById(R.id.actionbar_title_center);
			tvTitle.setTypeface(FontManager.getInstance().getHelveticaTypeface());
			tvTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_MAS_OPCIONES));
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			customNav.setLayoutParams(layout);
			getAppTransporteUrbanoActionBar().setCustomView(customNav);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (!GenericUtils.isAlicanteApp())
		{
			LinearLayout buttonsContainer = findViewById(R.id.mas_opciones_main_buttons_container);
			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams();
			// Makes the tile row a quarter of the screen width high, the same size as each square
			// tile built in fillMenuContainer; a 1080 px wide screen gives 270 px. The cast
			// requires the container's parent to be a RelativeLayout.
			rlParams.height = metrics.widthPixels / 4;
			buttonsContainer.setLayoutParams(rlParams);
		}

		fillMenuContainer();

		TextView btnLogin = findViewById(R.id.mas_opciones_activity_login_button);
		btnLogin.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		btnLogin.setText(I18nUtils.getTranslatedResource(R.string.TR_LOGIN));
		OnClickListener onClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The boolean picks the mode of the shared login/register screen: false here for
				// login, true on the register button.
				LaunchUtils.launchLoginRegisterActivity(MasOpcionesMainActivity.this, false);
			}
		};
		btnLogin.setOnClickListener(onClickListener);

		TextView btnRegister = findViewById(R.id.mas_opciones_activity_register_button);
		btnRegister.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		btnRegister.setText(I18nUtils.getTranslatedResource(R.string.TR_REGISTRO));
		onClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LaunchUtils.launchLoginRegisterActivity(MasOpcionesMainActivity.this, true);
			}
		};
		btnRegister.setOnClickListener(onClickListener);

		TextView btnLogout = findViewById(R.id.mas_opciones_activity_logout_button);
		btnLogout.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		btnLogout.setText(I18nUtils.getTranslatedResource(R.string.TR_DESLOGUEARME));
		onClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// After logging out, configureActivity rereads the current user, which hides the
				// logged-in container and shows the login buttons again.
				LoginUtils.logout(MasOpcionesMainActivity.this);
				MasOpcionesMainActivity.this.configureActivity();
				GenericUtils.showCustomToast(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_USUARIO_DESLOGUEADO), R.drawable.img_not_logged_badge);
			}
		};
		btnLogout.setOnClickListener(onClickListener);

		TextView tvLoggedMsg = findViewById(R.id.mas_opciones_activity_logged_msg);
		tvLoggedMsg.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		tvLoggedMsg.setText(I18nUtils.getTranslatedResource(R.string.TR_ESTOY_LOGUEADO_CON_EL_EMAIL));

		m_ivProfileImage = findViewById(R.id.mas_opciones_activity_login_badge);
		// Registering lets openContextMenu below show the picture-source menu built in
		// onCreateContextMenu.
		registerForContextMenu(m_ivProfileImage);
		m_ivProfileImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Taps do nothing for logged-out users; accounts reported by
				// LoginUtils.isFacebookUser get an explanatory dialog instead of the menu.
				if (LoginUtils.isUserLogged())
				{
					if (!LoginUtils.isFacebookUser())
					{
						openContextMenu(m_ivProfileImage);
					}
					else
					{
						InfoAlertManager.showInfoDialog(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_LO_SENTIMOS_NO_ES_POSIBLE_MODIFICAR_LA_IMAGEN_DE_PERFIL_DE_TU_CUENTA_FACEBOOK), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
					}
				}

			}
		});

		m_llLoginButtonsContainer = findViewById(R.id.mas_opciones_activity_login_buttons_container);
		m_llLoggedButtonsContainer = findViewById(R.id.mas_opciones_activity_logged_buttons_container);
		m_tvLoggedEmail = findViewById(R.id.mas_opciones_activity_logged_email);
		m_tvLoggedEmail.setTypeface(FontManager.getInstance().getHelveticaTypefaceBold());

		// Must come after the view fields above are assigned, since configureActivity dereferences
		// the profile image, both containers and the email view.
		configureActivity();
	}

	/**
	 * Sets up the tiles in the same way, each with an index of 1, 2 or 3 into StaticResources:
	 * background, size and padding, upper-cased caption, icon with a bus fallback, and a click
	 * action. The third tile is hidden unless its visibility condition holds.
	 */
	private void fillMenuContainer()
	{

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int miPadding = DimensionUtils.getPixelsFromDPI(40);
		int miPaddingIcon = DimensionUtils.getPixelsFromDPI(80);
		// Quarter of the width left after subtracting the two values from getPixelsFromDPI; if
		// those are 120 and 240 on a 1080 px screen, the cell is (1080 - 120 - 240) / 4 = 180.
		int miAnchoCelda = (metrics.widthPixels - miPadding - miPaddingIcon) / 4;
		int miPaddingGeneral = (int) (miAnchoCelda * PADDING_PORCENTAJE);

		int screenLayout = getResources().getConfiguration().screenLayout;
		// Keeps only the size-bucket bits of screenLayout so it can be compared with
		// SCREENLAYOUT_SIZE_SMALL.
		screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Small screens, or any width of 480 px or less, get the 65 icon; a 720 px wide normal
		// screen gets 75.
		if ((screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL) || (metrics.widthPixels <= 480))
		{
			miBallSize = 65;
		}
		else
		{
			miBallSize = 75;
		}

		RelativeLayout opcion = findViewById(R.id.mas_opciones_activity_notificar_container);
		ImageView imOpcionIcon = opcion.findViewById(R.id.imobb_icon);

		// A non-positive id leaves the layout's own background; otherwise it goes on the icon when
		// the AppSettings Alicante flag is set, or on the whole tile when it is not.
		int idBolita = StaticResources.getInstance().getSafeMasOpcionesBackground(1);
		if (idBolita > 0)
		{
			if (AppSettings.getInstance().getCOATUIsAlicanteApp())
			{
				imOpcionIcon.setBackgroundResource(idBolita);
			}
			else
			{
				opcion.setBackgroundResource(idBolita);
			}
		}

		if (GenericUtils.isAlicanteApp())
		{
			// Alicante layout: the icon becomes a fixed square of miBallSize, horizontally
			// centered in its RelativeLayout parent.
			RelativeLayout.LayoutParams rlIcon = new RelativeLayout.LayoutParams(DimensionUtils.getPixelsFromDPI(miBallSize), DimensionUtils.getPixelsFromDPI(miBallSize));
			rlIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imOpcionIcon.setLayoutParams(rlIcon);
			imOpcionIcon.setPadding(DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE));
		}
		else
		{
			// Other layouts: the tile becomes a square a quarter of the screen width,
			// bottom-centered; LinearLayout params require the tile's parent to be a LinearLayout.
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(metrics.widthPixels / 4, metrics.widthPixels / 4);
			llParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			opcion.setLayoutParams(llParams);
			imOpcionIcon.setPadding(miPaddingGeneral, miPaddingGeneral, miPaddingGeneral, miPaddingGeneral);
		}

		TextView tvCaption = opcion.findViewById(R.id.imobb_caption);
		tvCaption.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		// toUpperCase without an argument uses the device's default locale.
		tvCaption.setText(StaticResources.getInstance().getSafeMasOpcionesTitle(1).toUpperCase());

		// A non-positive icon id falls back to the generic white bus drawable.
		int idIcon = StaticResources.getInstance().getSafeMasOpcionesIcon(1);
		if (idIcon > 0)
		{
			imOpcionIcon.setImageResource(StaticResources.getInstance().getSafeMasOpcionesIcon(1));
		}
		else
		{
			imOpcionIcon.setImageResource(R.drawable.ic_bus_white);
		}

		opcion.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the non-round background for option 1 so the launched screen can use it.
				LaunchUtils.launchNotificacionesConfigActivity(MasOpcionesMainActivity.this, StaticResources.getInstance().getSafeMasOpcionesNotRoundBackground(1));
			}
		});

		opcion = findViewById(R.id.mas_opciones_activity_info_container);
		imOpcionIcon = opcion.findViewById(R.id.imobb_icon);
		idBolita = StaticResources.getInstance().getSafeMasOpcionesBackground(2);
		if (idBolita > 0)
		{
			if (AppSettings.getInstance().getCOATUIsAlicanteApp())
			{
				imOpcionIcon.setBackgroundResource(idBolita);
			}
			else
			{
				opcion.setBackgroundResource(idBolita);
			}
		}
		
		if (GenericUtils.isAlicanteApp()) 
		{
			RelativeLayout.LayoutParams rlIcon = new RelativeLayout.LayoutParams(DimensionUtils.getPixelsFromDPI(miBallSize), DimensionUtils.getPixelsFromDPI(miBallSize));
			rlIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imOpcionIcon.setLayoutParams(rlIcon);
			imOpcionIcon.setPadding(DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE));
		}
		else
		{
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(metrics.widthPixels / 4, metrics.widthPixels / 4);
			llParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			opcion.setLayoutParams(llParams);
			imOpcionIcon.setPadding(miPaddingGeneral, miPaddingGeneral, miPaddingGeneral, miPaddingGeneral);
		}

		tvCaption = opcion.findViewById(R.id.imobb_caption);
		tvCaption.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		tvCaption.setText(StaticResources.getInstance().getSafeMasOpcionesTitle(2).toUpperCase());

		idIcon = StaticResources.getInstance().getSafeMasOpcionesIcon(2);
		if (idIcon > 0)
		{
			imOpcionIcon.setImageResource(StaticResources.getInstance().getSafeMasOpcionesIcon(2));
		}
		else
		{
			imOpcionIcon.setImageResource(R.drawable.ic_bus_white);
		}

		opcion.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LaunchUtils.launchInfoActivity(MasOpcionesMainActivity.this);
			}
		});

		opcion = findViewById(R.id.mas_opciones_activity_co2_container);
		// Shown only when GenericUtils.isFourMasOpciones is true or the lower-cased population
		// name contains "albacete"; when hidden, none of its views or listeners are set up.
		if (!GenericUtils.isFourMasOpciones() && !AppTransporteUrbanoApplication.getInstance().getPoblacionName().toLowerCase().contains("albacete"))
		{
			// hides the co2 option
			opcion.setVisibility(View.GONE);
		}
		else
		{
			imOpcionIcon = opcion.findViewById(R.id.imobb_icon);
			
			idBolita = StaticResources.getInstance().getSafeMasOpcionesBackground(3);
			if (idBolita > 0)
			{
				if (AppSettings.getInstance().getCOATUIsAlicanteApp())
				{
					imOpcionIcon.setBackgroundResource(idBolita);
				}
				else
				{
					opcion.setBackgroundResource(idBolita);
				}
			}

			if (GenericUtils.isAlicanteApp())
			{
				RelativeLayout.LayoutParams rlIcon = new RelativeLayout.LayoutParams(DimensionUtils.getPixelsFromDPI(miBallSize), DimensionUtils.getPixelsFromDPI(miBallSize));
				rlIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imOpcionIcon.setLayoutParams(rlIcon);
				imOpcionIcon.setPadding(DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE), DimensionUtils.getPixelsFromDPI(BALL_PADDING_SIZE));
			}
			else
			{
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(metrics.widthPixels / 4, metrics.widthPixels / 4);
				llParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				opcion.setLayoutParams(llParams);
				imOpcionIcon.setPadding(miPaddingGeneral, miPaddingGeneral, miPaddingGeneral, miPaddingGeneral);
			}

			tvCaption = opcion.findViewById(R.id.imobb_caption);
			tvCaption.setTypeface(FontManager.getInstance().getHelveticaTypeface());
			tvCaption.setText(StaticResources.getInstance().getSafeMasOpcionesTitle(3).toUpperCase());

			idIcon = StaticResources.getInstance().getSafeMasOpcionesIcon(3);
			if (idIcon > 0)
			{
				imOpcionIcon.setImageResource(StaticResources.getInstance().getSafeMasOpcionesIcon(3));
			}
			else
			{
				imOpcionIcon.setImageResource(R.drawable.ic_bus_white);
			}

			opcion.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Same city test as the visibility check, plus the Alicante flag: these open
					// the CO2 screen only for logged-in users. For a population name containing
					// "cáceres" a web page opens instead, and any other city does nothing on tap.
					if (AppSettings.getInstance().getCOATUIsAlicanteApp() || AppTransporteUrbanoApplication.getInstance().getPoblacionName().toLowerCase().contains("albacete"))
					{
						if (LoginUtils.isUserLogged())
						{
							LaunchUtils.launchCO2Activity(MasOpcionesMainActivity.this, StaticResources.getInstance().getSafeMasOpcionesNotRoundBackground(3));
						}
						else
						{
							InfoAlertManager.showInfoDialog(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_NECESITAS_ESTAR_LOGUEADO_PARA_REALIZAR_ESTA_ACCION), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
						}
					}
					else if (AppTransporteUrbanoApplication.getInstance().getPoblacionName().toLowerCase().contains("cáceres"))
					{
						LaunchUtils.launchURL(MasOpcionesMainActivity.this, "http://www.transporte.example/recarga-bonos/login/");
					}
				}
			});
		}

	}

	/**
	 * Rebuilds the login-dependent part of the screen from LoginUtils; called at the end of
	 * onCreate and again after logout.
	 */
	private void configureActivity()
	{
		m_currentUser = LoginUtils.getCurrentUser();

		// Resets to the placeholder first, so a picture from a previous session stays hidden until
		// the asynchronous load replaces it.
		m_ivProfileImage.setImageResource(R.drawable.img_not_logged_badge);
		m_ivProfileImage.setBackgroundResource(R.drawable.bg_mas_opciones_green_circle);
		
		// Only logged-in users can act on the image, so only then is it described and exposed to
		// accessibility services.
		if (LoginUtils.isUserLogged())
		{
			m_ivProfileImage.setContentDescription(I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZAR_FOTO_DE_PERFIL));
			m_ivProfileImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
		else
		{
			m_ivProfileImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		// Container visibility follows whether a user object exists, while the accessibility
		// setting above follows LoginUtils.isUserLogged.
		if (m_currentUser != null)
		{
			m_tvLoggedEmail.setText(m_currentUser.getEmail());
			m_llLoggedButtonsContainer.setVisibility(View.VISIBLE);
			m_llLoginButtonsContainer.setVisibility(View.GONE);

			// Loads the stored icon asynchronously; each listener result is applied through
			// m_handler.post so the view changes run on the handler's thread.
			AppTransporteUrbanoApplication.getInstance().getImageLoader().loadImage(m_currentUser.getIcon(), new ImageLoadingListener()
			{

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Failure keeps the not-logged badge as the picture.
							m_ivProfileImage.setImageResource(R.drawable.img_not_logged_badge);
						}
					});
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage)
				{
					// A completed load with no bitmap is only logged, leaving the placeholder set
					// at the start of configureActivity.
					if (loadedImage != null)
					{
						m_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								makeRoundImageAndSetToImageView(loadedImage);
							}
						});
					}
					else
					{
						LogUtils.d("Imagen de perfil no encontrada");
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}
			});

		}
		else
		{
			m_llLoggedButtonsContainer.setVisibility(View.GONE);
			m_llLoginButtonsContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does no cropping itself; it sets the green circle background and the bitmap on the
	 * CircleImageView, which draws the image inside a circle. postInvalidate schedules the redraw
	 * and may be called from any thread.
	 */
	private void makeRoundImageAndSetToImageView(Bitmap bmapCircular)
	{
		m_ivProfileImage.setBackgroundResource(R.drawable.bg_mas_opciones_green_circle);
		m_ivProfileImage.setImageBitmap(bmapCircular);
		m_ivProfileImage.postInvalidate();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Dismissing here keeps an upload progress dialog from staying up over a paused activity.
		dismissProgressDialog();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		MenuItem actionItem = null;

		// Boolean.TRUE.equals treats a null flag as false. With the flag set, the two-action menu
		// adds a recharge action beside help; otherwise only help is shown.
		if (Boolean.TRUE.equals(AppSettings.getInstance().getCOATUhasSaldoWebpage()))
		{
			inflater.inflate(R.menu.menu_fake_two, menu);
			actionItem = menu.findItem(R.id.fake_action);
			actionItem.setEnabled(true);
			actionItem.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
			actionItem.setIcon(R.drawable.ic_action_help);

			actionItem = menu.findItem(R.id.fake_action_left);
			actionItem.setEnabled(true);
			actionItem.setTitle(I18nUtils.getTranslatedResource(R.string.TR_RECARGA_BONO));
			actionItem.setIcon(R.drawable.ic_action_saldo);
		}
		else
		{
			inflater.inflate(R.menu.menu_fake, menu);
			actionItem = menu.findItem(R.id.fake_action);
			actionItem.setEnabled(true);
			actionItem.setTitle(I18nUtils.getTranslatedResource(R.string.TR_AYUDA));
			actionItem.setIcon(R.drawable.ic_action_help);
		}


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itemSelected)
	{
		int itemId = itemSelected.getItemId();
		// The home arrow acts as back; fake_action opens help and fake_action_left opens the URL
		// stored in the recarga_bono_url string resource.
		if (itemId == android.R.id.home)
		{
			super.onBackPressed();
			return true;
		}
		if (itemId == R.id.fake_action)
		{
			LaunchUtils.launchHelpActivity(this);
			return true;
		}
		if (itemId == R.id.fake_action_left)
		{
			LaunchUtils.launchURL(this, getString(R.string.recarga_bono_url));
			return true;
		}
		return super.onOptionsItemSelected(itemSelected);
	}

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	// request code for the camera permission
	private static final int PERMISSION_REQUEST_CAMERA = 40001;
	/**
	 * Path resolved from the gallery result; it is then copied into m_sFotoLocalPath, the path
	 * performUserUpdate actually uploads.
	 */
	private String m_sImagenSeleccionadaPath;
	/**
	 * Set by takePhoto before the camera starts, because onActivityResult reads the captured file
	 * from this path; cleared to an empty string after a successful update so it is not sent
	 * again.
	 */
	private String m_sFotoLocalPath;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(I18nUtils.getTranslatedResource(R.string.TR_SELECCIONAR_IMAGEN_DE_PERFIL));
		/** Creating the menu item */
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.select_image_menu, menu);
		// Titles are set by position, so the inflated menu must keep gallery, camera and cancel as
		// items 0, 1 and 2.
		menu.getItem(0).setTitle(I18nUtils.getTranslatedResource(R.string.TR_IMAGEN_DE_GALERIA));
		menu.getItem(1).setTitle(I18nUtils.getTranslatedResource(R.string.TR_TOMAR_NUEVA_FOTO));
		menu.getItem(2).setTitle(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.menu_addImage_select)
		{
			// ACTION_PICK on external image content, wrapped in a chooser; the result comes back
			// under SELECT_PICTURE.
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			Intent chooserIntent = Intent.createChooser(intent, I18nUtils.getTranslatedResource(R.string.TR_IMAGEN_DE_GALERIA));
			startActivityForResult(chooserIntent, SELECT_PICTURE);
		}
		else if (itemId == R.id.menu_addImage_take)
		{
			// Without camera permission the request is made first and the capture resumes in
			// onRequestPermissionsResult; otherwise the camera starts at once.
			if (ContextCompat.checkSelfPermission(MasOpcionesMainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(MasOpcionesMainActivity.this, new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_CAMERA);
			}
			else
			{
				takePhoto();
			}
		}
		else if (itemId == R.id.menu_addImage_cancel)
		{
			closeContextMenu();
		}
		else
		{
			return super.onContextItemSelected(item);
		}
		// Any of the three handled items consumes the selection; unknown ids go to the superclass.
		return true;
	}

	private void takePhoto()
	{
		// Target folder is the app name under external storage, followed by an images folder;
		// mkdirs creates any missing parent folders.
		StringBuilder workingDir = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		workingDir.append("/");
		workingDir.append(I18nUtils.getTranslatedResource(R.string.app_name));
		workingDir.append("/images");
		File dir = new File(workingDir.toString());
		dir.mkdirs();

		Calendar cal = Calendar.getInstance();
		// Builds the file-name stamp from day, month, year, hour, minute and second joined with no
		// separators or zero padding; one is added to the month because Calendar months start at
		// zero.
		StringBuilder dateStr = new StringBuilder().append(cal.get(Calendar.DAY_OF_MONTH)).append(cal.get(Calendar.MONTH) + 1).append(cal.get(Calendar.YEAR)).append(cal.get(Calendar.HOUR)).append(cal.get(Calendar.MINUTE)).append(cal.get(Calendar.SECOND));

		String fileName = String.format(workingDir + "/%s.png", "image_" + dateStr.toString());
		System.out.println(fileName);
		File file = new File(fileName);

		// Stored before launch because onActivityResult decodes the captured picture from this
		// path rather than from the returned intent.
		m_sFotoLocalPath = fileName;

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The authority is the package name plus ".custom.ATUFileProvider", which must match a
		// FileProvider declared for the app; the camera writes through the resulting content URI.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".custom.ATUFileProvider", file));
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivityForResult(takePictureIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled; a cancelled pick or capture leaves the current
		// picture and user unchanged.
		Bitmap newProfileImage = null;

		if (resultCode == RESULT_OK)
		{
			if (requestCode == SELECT_PICTURE)
			{
				if (data != null)
				{
					try
					{
						// Any exception while resolving or decoding stops the block before
						// performUserUpdate, so nothing is uploaded for that pick.
						m_sImagenSeleccionadaPath = ImagePickerUtils.getPath(this, data.getData());
						System.out.println("Image Path : " + m_sImagenSeleccionadaPath);
						newProfileImage = BitmapUtils.getBitmapFromDiskWithLowResolution(m_sImagenSeleccionadaPath);

						m_sFotoLocalPath = m_sImagenSeleccionadaPath;
						makeRoundImageAndSetToImageView(newProfileImage);
						performUserUpdate();
					}
					catch (Exception e)
					{
						Log.d("AppTransporteUrbano", "Profile: photo not selected");
						e.printStackTrace();
					}

				}
			}
			else if (requestCode == TAKE_PICTURE)
			{
				if (m_sFotoLocalPath != null)
				{
					try
					{
						// Decodes the file the camera wrote at the path saved by takePhoto, shows
						// it, then starts the upload.
						newProfileImage = BitmapUtils.getBitmapFromDiskWithLowResolution(m_sFotoLocalPath);
						makeRoundImageAndSetToImageView(newProfileImage);
						performUserUpdate();
					}
					catch (Exception e)
					{
						Log.d("AppTransporteUrbano", "Profile: photo not taken");
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uploads only when a user exists and a non-empty local path is set: it records the path on
	 * the user, shows a cancelable progress dialog and starts an asynchronous update-user request
	 * whose reply goes to onCODAccountResponse.
	 */
	private void performUserUpdate()
	{
		if (m_currentUser != null)
		{
			if (!StringUtils.isEmpty(m_sFotoLocalPath))
			{
				m_currentUser.setIconLocalPath(m_sFotoLocalPath);
				
				// Each upload creates a new dialog and replaces the one held in m_progress.
				m_progress = new CustomProgressDialog(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ACTUALIZANDO_FOTO_DE_PERFIL), R.drawable.ic_progress_reloj);
				m_progress.show();
				m_progress.setCancelable(true);

				CODAccountService codaService = new CODAccountService(m_currentUser);

				codaService.setServiceUrl(AppTransporteUrbanoApplication.getInstance().getWebservicesBaseURL());
				codaService.setServiceType(CODAccountServiceType.SERVICE_UPDATE_USER);
				codaService.setServiceCODASerializer(new CODAccountSerializer());
				codaService.getCODAccountAsync(new CODAccountRequest(), this);
			}
		}
	}

	/**
	 * m_progress stays null until the first upload, so the null check covers onPause before any
	 * upload.
	 */
	private void dismissProgressDialog()
	{
		if (m_progress != null)
		{
			m_progress.dismiss();
		}
	}

	/**
	 * Written by performUserUpdate and read by dismissProgressDialog; onPause and
	 * onCODAccountResponse dismiss it.
	 */
	ProgressDialog m_progress;

	@Override
	public void onCODAccountResponse(CODAccountResponse response)
	{
		// The dialog is closed before the result is checked, so it goes away on success and on
		// failure.
		dismissProgressDialog();
		if ((response != null) && response.getSuccess())
		{
			if (response.getType().equals(CODAccountServiceType.SERVICE_UPDATE_USER))
			{
				ICODAccountObject codaObject = response.getCodaObject();
				// The returned object is cast to User and logged in as the current user; a null
				// object or a failed login is shown as an update error.
				if ((codaObject == null) || !LoginUtils.loginWithUser((User) codaObject))
				{
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							InfoAlertManager.showInfoDialog(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_ACTUALIZAR_LA_IMAGEN_DE_PERFIL), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
						}
					});

				}
				else
				{
					// Clearing the path after success stops a later performUserUpdate from
					// resending the same picture.
					m_sFotoLocalPath = "";
				}
			}
		}
		else
		{
			// Null or unsuccessful responses show the error dialog, posted through m_handler to
			// run on the handler's thread.
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					InfoAlertManager.showInfoDialog(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO_AL_ACTUALIZAR_LA_IMAGEN_DE_PERFIL), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
				}
			});

		}
	}

	@Override
	public void onError(ServiceResponseError error)
	{
		// do nothing. do not display alert and do not dismiss progress
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_REQUEST_CAMERA:
				// An empty grantResults array, as Android returns when the request is interrupted,
				// is treated like a denial and shows the permission-needed dialog.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					takePhoto();
				}
				else
				{
					InfoAlertManager.showInfoDialog(MasOpcionesMainActivity.this, I18nUtils.getTranslatedResource(R.string.TR_CAMERA_PHOTOS_PERMISSION_NEEDED), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
				}
				break;
			default:
			{
				break;
			}
		}
	}

}
