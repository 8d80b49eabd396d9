/*
 * Builds an indeterminate progress dialog but does not show it; the caller must show it and later
 * dismiss it.
 */
package lennon.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning dialog that the user can't cancel.
 */
public class WaitDialog {
	public static ProgressDialog createWaitDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
