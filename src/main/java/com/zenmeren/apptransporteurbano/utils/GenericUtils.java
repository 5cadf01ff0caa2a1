/*
 * Static helpers with no state of their own. The two flags pass straight to AppSettings on every
 * call, so a changed override shows at once. The other helpers each wrap one drawing, toast or
 * stream task.
 */
package com.zenmeren.apptransporteurbano.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeren.apptransporteurbano.R;
import com.zenmeren.apptransporteurbano.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GenericUtils {

	public static boolean isAlicanteApp() {
		return AppSettings.getInstance().getCOATUIsAlicanteApp();
	}

	public static boolean isFourMasOpciones() {
		return AppSettings.getInstance().isFourMasOpciones();
	}

	/**
	 * Draws bitmap into a new mutable bitmap with every pixel painted in color (keeping its alpha)
	 * and shows that copy in imageView. The source bitmap is left as it was.
	 */
	public static void changeBitmapColor(Bitmap bitmap, ImageView imageView, int color) {
		// ARGB_8888 keeps an alpha channel, which the SRC_IN filter needs to cut the colour to the
		// source's shape.
		Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tinted);
		Paint paint = new Paint();
		// SRC_IN keeps the filter colour wherever the source pixel is drawn and scales it by the
		// source's alpha. A half-transparent edge therefore stays half-transparent, and the
		// source's own colours are dropped.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		imageView.setImageBitmap(tinted);
	}

	/** Shows message with the icon iconRes in the app's own toast layout. */
	public static void showCustomToast(Activity activity, String message, int iconRes) {
		// Inflated with no parent, since a toast view has none, so the layout root's own layout
		// params are not applied.
		View view = LayoutInflater.from(activity).inflate(R.layout.custom_toast, null);
		((ImageView) view.findViewById(R.id.custom_toast_image)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.custom_toast_text)).setText(message);
		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/** Writes everything in to the file to, then closes in. */
	public static void copyToFile(InputStream in, File to) throws IOException {
		// Both streams are closed by try-with-resources, even when a read or write throws. The
		// caller's stream is closed too, so it cannot be read again. A failure part-way leaves the
		// partly written file on disk.
		try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}
}
