/*
 * A ProgressDialog that replaces the standard content with custom_progress_dialog: the message is
 * set in Helvetica and the given image spins without end. The constructor only stores the message
 * and image; they are applied in onCreate, which runs when the dialog is first shown.
 */
package com.zenmeren.apptransporteurbano.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeren.apptransporteurbano.FontManager;
import com.zenmeren.apptransporteurbano.R;

/**
 * A progress dialog in the app's own layout: the given image, turning while the dialog shows,
 * above the message.
 */
public class CustomProgressDialog extends ProgressDialog {

	private final String m_message;
	private final int m_imageRes;

	public CustomProgressDialog(Context context, String message, int imageRes) {
		super(context);
		m_message = message;
		m_imageRes = imageRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_dialog);

		TextView tvMessage = findViewById(R.id.custom_progress_message);
		tvMessage.setTypeface(FontManager.getInstance().getHelveticaTypeface());
		tvMessage.setText(m_message);

		ImageView ivImage = findViewById(R.id.custom_progress_image);
		ivImage.setImageResource(m_imageRes);
		// One full turn around the image's own centre (0.5, 0.5 relative to itself) every 1.5
		// seconds, at constant speed through the LinearInterpolator, repeated without end.
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1500);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatCount(Animation.INFINITE);
		ivImage.startAnimation(rotation);
	}
}
