// Stand-in for the maker's common library (com.zenmeren.commons.utils.InfoAlertManager), not
// served by any registry: one-button information dialogs.
package com.zenmeren.commons.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class InfoAlertManager {

	/** Shows message with one button that just closes the dialog. */
	public static AlertDialog showInfoDialog(Activity a, String message, String button) {
		return showInfoDialogWithCustomListener(a, message, button, null);
	}

	/**
	 * Shows message with one button that closes the dialog and finishes the activity. The dialog
	 * cannot be cancelled, so the button is the only way out of it.
	 */
	public static AlertDialog showInfoDialogWithActivityToFinish(final Activity a, String message, String button) {
		AlertDialog dialog = new AlertDialog.Builder(a)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						a.finish();
					}
				})
				.create();
		dialog.show();
		return dialog;
	}

	/** Shows message with one button that runs l (the dialog closes itself after it). */
	public static AlertDialog showInfoDialogWithCustomListener(Activity a, String message, String button, DialogInterface.OnClickListener l) {
		AlertDialog dialog = new AlertDialog.Builder(a)
				.setMessage(message)
				.setPositiveButton(button, l)
				.create();
		dialog.show();
		return dialog;
	}
}
