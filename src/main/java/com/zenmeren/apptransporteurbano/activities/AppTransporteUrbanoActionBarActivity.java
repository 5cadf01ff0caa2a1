/*
 * Base activity that every screen extends. onCreate reads the section colour drawable from the
 * launch intent, falling back to the lines colour, and configureSectionActionBar paints the bar
 * with it. Between onResume and onPause, a receiver for Parse push broadcasts is registered if the
 * subclass's activityCanManageNotification allows it, and it is unregistered again, so it never
 * outlives the screen's time in front. The permission helpers answer at once when the permission
 * is granted; otherwise they start the system request, whose answer arrives later with the
 * matching request code.
 */
package com.zenmeren.apptransporteurbano.activities;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.notifications.ActivitiyNotificationBroadcastMessageReceiver;

/**
 * Base of every screen: the section colour handed over by LaunchUtils, the push-notification
 * receiver while the screen is in front, and the call / location permission checks.
 */
public class AppTransporteUrbanoActionBarActivity extends AppCompatActivity {

	/** Launch extra carrying the drawable resource of the section colour. */
	public static final String EXTRA_SECTION_COLOR_DRAWABLE = "EXTRA_SECTION_COLOR_DRAWABLE";

	/** Action of the broadcasts that Parse sends for a received push. */
	public static final String ACTION_PARSE_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";

	/**
	 * Request codes passed to requestPermissions. Subclasses compare them in
	 * onRequestPermissionsResult to tell the two requests apart.
	 */
	public static final int REQUEST_CODE_LOCATION_PERMISSION = 40002;
	public static final int REQUEST_CODE_CALL_PERMISSION = 40003;

	private static final int DEFAULT_SECTION_COLOR_DRAWABLE = R.drawable.ccs_section_lineas;

	/** Drawable resource of the section colour; the launch extra, or the default section colour. */
	protected int mSectionColorDrawable = DEFAULT_SECTION_COLOR_DRAWABLE;

	/**
	 * Non-null only while the receiver is registered; onPause uses this to know whether there is
	 * anything to unregister.
	 */
	private ActivitiyNotificationBroadcastMessageReceiver m_notificationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIntExtra returns 0 when the extra is absent, and any value that is not positive falls
		// back to the default. For example, an intent without the extra gets ccs_section_lineas.
		int sectionColor = getIntent().getIntExtra(EXTRA_SECTION_COLOR_DRAWABLE, 0);
		mSectionColorDrawable = sectionColor > 0 ? sectionColor : DEFAULT_SECTION_COLOR_DRAWABLE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check stops a second onResume without an onPause in between from registering a
		// second receiver.
		if (activityCanManageNotification() && m_notificationReceiver == null) {
			// The Handler is bound to the main looper, so whatever the receiver posts through it
			// runs on the UI thread.
			m_notificationReceiver = new ActivitiyNotificationBroadcastMessageReceiver(this, new Handler(Looper.getMainLooper()));
			registerReceiver(m_notificationReceiver, new IntentFilter(ACTION_PARSE_PUSH_RECEIVE));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Leaving the receiver registered would deliver
		// pushes to a screen no longer in front. The field is cleared because unregistering the
		// same receiver twice throws IllegalArgumentException.
		if (m_notificationReceiver != null) {
			unregisterReceiver(m_notificationReceiver);
			m_notificationReceiver = null;
		}
	}

	public ActionBar getAppTransporteUrbanoActionBar() {
		return getSupportActionBar();
	}

	public int getSectionColorDrawableResourceId() {
		return mSectionColorDrawable;
	}

	/**
	 * Whether this screen shows push notifications that arrive while it is in front. Screens that
	 * must not be interrupted answer false.
	 */
	public boolean activityCanManageNotification() {
		return true;
	}

	/** True when CALL_PHONE is granted; otherwise asks for it (request code 40003) and answers false. */
	public boolean checkCallPermission() {
		return checkPermission(Manifest.permission.CALL_PHONE, REQUEST_CODE_CALL_PERMISSION);
	}

	/** True when ACCESS_FINE_LOCATION is granted; otherwise asks for it (request code 40002) and answers false. */
	public boolean checkLocationPermission() {
		return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_LOCATION_PERMISSION);
	}

	/**
	 * The request is asynchronous. A false result means only that the user is being asked, so the
	 * caller must retry its action once the permission result arrives.
	 */
	private boolean checkPermission(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
		return false;
	}

	/**
	 * Bar of the plain section screens: the section colour, up navigation and the centred title.
	 */
	protected void configureSectionActionBar(String title) {
		ActionBar actionBar = getAppTransporteUrbanoActionBar();
		// A screen whose theme has no action bar gets nothing configured, and the method returns
		// without error.
		if (actionBar == null) {
			return;
		}
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, mSectionColorDrawable));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// The title is a custom view so that it can be centred and use Helvetica. The built-in
		// title is hidden above so the text does not appear twice.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.actionbar_title, null);
		TextView tvTitle = customView.findViewById(R.id.actionbar_title_center);
		tvTitle.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		tvTitle.setText(title);
		// Filling the whole bar with CENTER gravity puts the text in the middle of the bar rather
		// than just after the up arrow.
		customView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setCustomView(customView);
	}

	/** Up navigation of the plain section screens behaves like back. */
	protected boolean handleHomeAsBack(MenuItem item) {
		// Returning true tells the caller the item was handled; for any other item the caller goes
		// on with its own handling.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return false;
	}
}
