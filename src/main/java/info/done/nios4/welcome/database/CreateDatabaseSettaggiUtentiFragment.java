/*
 * Shows the error alerts: a titled dialog with the message, optionally followed by the generic
 * hint.
 */
package info.done.nios4.welcome.database;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import info.done.nios4.R;

/**
 * The error alerts of the users' settings.
 */
public class CreateDatabaseSettaggiUtentiFragment {

	/**
	 * The code is formatted into the ERROR_CODE text and the generic hint is added.
	 */
	public static void showError(Context context, String code) {
		showErrorMessage(context, context.getString(R.string.ERROR_CODE, code), true);
	}

	/**
	 * The message alone, without the hint.
	 */
	public static void showErrorMessage(Context context, String message) {
		showErrorMessage(context, message, false);
	}

	/**
	 * @param showCause adds the generic hint below the message
	 */
	public static void showErrorMessage(Context context, String message, boolean showCause) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.GENERIC_ERROR)
				.setMessage(showCause ? message + "\n" + context.getString(R.string.GENERIC_ERROR_MSG) : message)
				.setPositiveButton(R.string.OK, null)
				.show();
	}
}
