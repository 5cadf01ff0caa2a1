/*
 * Receives Parse's push broadcasts and handles the two actions, receive and open, without Parse's
 * own receiver. On receive, it parses the JSON in the push data, builds a notification, and
 * attaches a broadcast PendingIntent that carries the same extras back to this receiver under
 * ACTION_PUSH_OPEN. On open, it parses the same JSON again and starts SplashActivity in a new
 * task. It copies the push type and, for a known type, its id into that activity's extras. The two
 * paths share no state other than the intent extras.
 */
package com.zenmeren.apptransporteurbano.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.parse.ParsePushBroadcastReceiver;
import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.activities.SplashActivity;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Parse push receiver. A received push ({"tp","id","t","aps":{"alert"}} in
 * "com.parse.Data") is shown as a notification; tapping it starts the app from the splash, handing
 * it the push's type ("tp") as EXTRA_NOTIFICATION_TYPE and its "id" under the extra of that type:
 * a line ("l"), a stop ("ls") or a promotion ("pr"). The splash passes them on to the start
 * screen, which opens the section. It handles Parse's push actions itself: Parse's own receiver
 * needs the old support library, which the app does not ship.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	public static final String EXTRA_NOTIFICATION_TYPE = "EXTRA_NOTIFICATION_TYPE";
	public static final String EXTRA_KEY_LINEA_ID = "EXTRA_KEY_LINEA_ID";
	public static final String EXTRA_KEY_PARADA_ID = "EXTRA_KEY_PARADA_ID";
	public static final String EXTRA_KEY_PROMO_ID = "EXTRA_KEY_PROMO_ID";

	private static final String CHANNEL_ID = "atu_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other action is ignored; the Parse action constants are compared with equals, so a
		// null action also does nothing.
		if (ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE.equals(intent.getAction())) {
			onPushReceive(context, intent);
		} else if (ParsePushBroadcastReceiver.ACTION_PUSH_OPEN.equals(intent.getAction())) {
			onPushOpen(context, intent);
		}
	}

	/** Shows the push as a notification whose tap comes back here as ACTION_PUSH_OPEN. */
	private void onPushReceive(Context context, Intent intent) {
		// A push with no data, or with data that is not valid JSON, shows no notification at all.
		JSONObject json = readPushData(intent);
		if (json == null) {
			return;
		}
		// A missing or empty "t" falls back to the app name, so the notification always has a
		// title.
		String title = json.optString("t", "");
		if (StringUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}
		JSONObject aps = json.optJSONObject("aps");
		// A push without "aps" or without "alert" still posts a notification, with empty text.
		String message = aps != null ? aps.optString("alert", "") : "";

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android 8; creating one again with the same id only updates its
			// name, so doing this on every push is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.TR_NOTIFICACIONES), NotificationManager.IMPORTANCE_DEFAULT));
		}

		// The cast keeps the low 32 bits of the clock, which may be negative. This value serves as
		// both request code and notification id, so pushes in different milliseconds get separate
		// notifications and separate PendingIntents, each with its own extras.
		int requestCode = (int) System.currentTimeMillis();
		Intent openIntent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
		// Limiting the broadcast to this package means the tap reaches this app's receivers and
		// not another app's.
		openIntent.setPackage(context.getPackageName());
		// Never null here, because a push without data already returned above; copying it carries
		// com.parse.Data over to onPushOpen.
		openIntent.putExtras(intent.getExtras());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// FLAG_IMMUTABLE exists from API 23, hence the check; from Android 12 on, a
			// PendingIntent must declare whether it is mutable.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCode, openIntent, flags);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_bus_white)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(requestCode, builder.build());
	}

	private void onPushOpen(Context context, Intent intent) {
		Intent splashIntent = new Intent(context, SplashActivity.class);
		// Needed because the Context of a receiver is not an activity, and starting an activity
		// from it requires a new task.
		splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		JSONObject json = readPushData(intent);
		if (json != null) {
			// Example: {"tp":"ls","id":"42"} gives EXTRA_NOTIFICATION_TYPE "ls" and
			// EXTRA_KEY_PARADA_ID "42". An unknown type is still passed on, but with no id, and a
			// missing "id" is passed as an empty string.
			String type = json.optString("tp", "");
			if (!StringUtils.isEmpty(type)) {
				splashIntent.putExtra(EXTRA_NOTIFICATION_TYPE, type);
				String idKey = getIdExtraKey(type);
				if (idKey != null) {
					splashIntent.putExtra(idKey, json.optString("id", ""));
				}
			}
		}
		// The splash starts even when the push data cannot be read, just without the type and id
		// extras.
		context.startActivity(splashIntent);
	}

	/** The push's JSON, or null when the intent has none or it is malformed. */
	private static JSONObject readPushData(Intent intent) {
		String data = intent.getStringExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA);
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			// The failure is only logged at debug level; both callers treat null as "no push
			// data".
			LogUtils.d("Push data unreadable: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns null for any type other than "l", "ls" or "pr", which leaves the id out of the
	 * splash intent.
	 */
	private static String getIdExtraKey(String type) {
		if ("l".equals(type)) {
			return EXTRA_KEY_LINEA_ID;
		} else if ("ls".equals(type)) {
			return EXTRA_KEY_PARADA_ID;
		} else if ("pr".equals(type)) {
			return EXTRA_KEY_PROMO_ID;
		}
		return null;
	}
}
