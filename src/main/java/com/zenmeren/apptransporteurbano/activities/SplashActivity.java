/*
 * Shows the splash screen while the application data is initialised on a background thread, then
 * opens the app's start screen. onCreate records the start time, places the loading message and
 * shows a stored splash image if one exists, then starts initAppData with this activity as the
 * update listener. When the update finishes, with or without errors, the start screen opens once
 * both storage permissions are granted, and never before 3000 ms after onCreate. Permission
 * results run the same check again. A failed update ends in a dialog that finishes the activity.
 */
package com.zenmeren.apptransporteurbano.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenmeren.apptransporteurbano.AppTransporteUrbanoApplication;
import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.model.Splash;
import com.zenmeren.apptransporteurbano.model.SplashTable;
import com.zenmeren.commons.IApplicationUpdaterListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.BitmapUtils;
import com.zenmeren.commons.utils.DimensionUtils;
import com.zenmeren.commons.utils.InfoAlertManager;
import com.zenmeren.commons.utils.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.parse.ParseInstallation;

import java.util.Date;

public class SplashActivity extends AppTransporteUrbanoActionBarActivity implements IApplicationUpdaterListener {
	/**
	 * Every permission request in this class uses this code. The write code is accepted in
	 * onRequestPermissionsResult as well and treated the same way.
	 */
	private static final int REQUEST_CODE_READ_STORAGE = 40004;
	private static final int REQUEST_CODE_WRITE_STORAGE = 40005;

	private final int SPLASH_DISPLAY_LENGHT = 3000;
	private ImageView m_ivSplash;
	private Handler handler = new Handler();
	private long initTime;
    private ProgressDialog m_progress;
    private DisplayMetrics m_metrics;
    /**
     * Set only when a splash bitmap has actually been shown. It stops later update callbacks from
     * loading and replacing the image again.
     */
    private boolean m_isSplashLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		if(getAppTransporteUrbanoActionBar() != null)
			getAppTransporteUrbanoActionBar().hide();
		initTime = System.currentTimeMillis();
		m_ivSplash = findViewById(R.id.splash_image);
        m_metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m_metrics);
        TextView tvMessage = findViewById(R.id.splash_message);
        tvMessage.setTypeface(FontManager.getInstance().getOpenSansSemibold());
        String message = I18nUtils.getTranslatedResource(R.string.TR_CARGANDO) + "...";
        tvMessage.setText(message);
        // Bottom margin of 16.9% of the screen height. For example, 1920 px gives 324 px after the
        // int cast drops 0.48.
        int margin = (int) (m_metrics.heightPixels * 0.169f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvMessage.getLayoutParams();
        params.setMargins(0, 0, 0, margin);
        tvMessage.setLayoutParams(params);
        // A stored splash is shown right away when the table has rows. Otherwise the image is
        // tried again once the data update reports back.
        if(SplashTable.getCurrent().countAll() > 0) {
            loadSplash();
        }
        // initAppData runs off the UI thread, so its listener callbacks may arrive on this thread.
        // The methods they call therefore post their UI work through handler.
        Thread background = new Thread() {
            @Override
            public void run() {
                AppTransporteUrbanoApplication.getInstance().initAppData(SplashActivity.this, SplashActivity.this);
            }
        };
        background.start();
	}

    public void doLaunchMenu(){
		long endTime = System.currentTimeMillis();
        long delay;
		// Keep the splash visible for at least SPLASH_DISPLAY_LENGHT ms
		if(endTime - initTime < SPLASH_DISPLAY_LENGHT) {
			// For example, if initialisation ends 1200 ms after onCreate the delay is 1800 ms. If
			// it ends after 4000 ms the delay is 0.
			delay = SPLASH_DISPLAY_LENGHT - (endTime - initTime);
		} else {
            delay = 0;
        }
		Runnable run = new Runnable() {

			@Override
			public void run() {
                // Records the opening time on the Parse installation and saves it in the
                // background, without waiting, before leaving the splash.
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                if(installation != null) {
                    installation.put("TIMESTAMP_APERTURA_APLICACION", new Date());
                    installation.saveInBackground();
                }
                AppTransporteUrbanoApplication.getInstance().getSynchronizationManager().startPeriodicUpdates();
				Intent mainMenuIntent = AppTransporteUrbanoApplication.getInstance().getIntentStartApp();
                // Extras are copied only when the launch carried notification data, so the next
                // screen can act on that notification.
                if(getIntent().hasExtra("EXTRA_NOTIFICATION_TYPE") || getIntent().hasExtra("EXTRA_KEY_AVISO_ID")) {
                    mainMenuIntent.putExtras(getIntent().getExtras());
                }
                startActivity(mainMenuIntent);
				// Finishing removes the splash, so going back from the start screen does not
				// return to it.
				finish();
			}
		};
		handler.postDelayed(run, delay);
	}

    /**
     * Posted to handler so the table read and the image request start from the UI thread. If
     * loading fails or is cancelled, nothing is done and the layout's default image stays. The
     * bitmap is scaled to the screen size minus the value returned for 40 in each dimension.
     */
    private void loadSplash(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Splash splash = SplashTable.getCurrent().getCurrentSplash();
                if(splash != null && !m_isSplashLoaded) {
                    AppTransporteUrbanoApplication.getInstance().getImageLoader().loadImage(splash.getImage(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap != null && m_metrics != null) {
                                m_isSplashLoaded = true;
                                m_ivSplash.setImageBitmap(BitmapUtils.createScaledBitmapDependingOnRatio(bitmap, m_metrics.widthPixels - DimensionUtils.getPixelsFromDPI(40), m_metrics.heightPixels - DimensionUtils.getPixelsFromDPI(40), true));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }
        });
    }

	@Override
	public boolean activityCanManageNotification() {
		return false;
	}

    @Override
    public void infoUpdated() {
        if(!m_isSplashLoaded) {
            loadSplash();
        }
        if(checkStoragePermission()) {
            doLaunchMenu();
        }
    }

    @Override
    public void infoUpdatedWithErrors(String s) {
        if(!m_isSplashLoaded) {
            loadSplash();
        }
        if(checkStoragePermission()) {
            doLaunchMenu();
        }
    }

    // Requests whichever storage permissions are missing; returns true only if both are granted
    private boolean checkStoragePermission() {
        boolean canReadExternal = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean canWriteExternal = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if(!canReadExternal && !canWriteExternal) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE);
        } else if (canReadExternal && !canWriteExternal) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE);
        } else if (!canReadExternal) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void errorUpdatingInfo() {
        // Posts the dialog because this may be reached from the background update thread.
        // Accepting it finishes the activity, so the app does not start.
        Log.d(LogUtils.LOG_TAG, "Error updating info");
        handler.post(new Runnable() {
            @Override
            public void run() {
                InfoAlertManager.showInfoDialogWithActivityToFinish(SplashActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_RECUPERANDO_INFORMACION_INICIAL_NO_PUEDE_INICIARSE_LA_APLICACION), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR));
            }
        });
    }

    @Override
    public void authErrorUpdatingInfo() {
        Log.d(LogUtils.LOG_TAG, "Auth Error updating info");
        // An authentication failure gets the same dialog as any other update failure.
        errorUpdatingInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if(m_progress != null) {
            m_progress.dismiss();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_READ_STORAGE:
            case REQUEST_CODE_WRITE_STORAGE: {
                // Only the first result is checked. If both permissions were requested and read
                // was granted, the launch waits on another checkPreviousDatabaseExternalExistence
                // and permission check, which asks for write again if it was denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppTransporteUrbanoApplication.getInstance().checkPreviousDatabaseExternalExistence();
                    if(checkStoragePermission()){
                        doLaunchMenu();
                    }
                } else {
                    // On denial, the dialog's button requests again instead of launching. The
                    // launch then happens only through a later call to this method.
                    InfoAlertManager.showInfoDialogWithCustomListener(this, I18nUtils.getTranslatedResource(R.string.TR_ACCESO_AL_ALMACENAMIENTO_NECESARIO), I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkStoragePermission();
                        }
                    });
                }
            }
        }
    }
}
