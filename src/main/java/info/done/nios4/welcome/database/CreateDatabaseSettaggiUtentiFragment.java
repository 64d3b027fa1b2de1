package info.done.nios4.welcome.database;

import android.content.Context;

// TODO skeleton (issue 7)
public class CreateDatabaseSettaggiUtentiFragment {

	public static void showError(Context context, String code) {
		throw new UnsupportedOperationException();
	}

	public static void showErrorMessage(Context context, String message) {
		showErrorMessage(context, message, false);
	}

	public static void showErrorMessage(Context context, String message, boolean showCause) {
		throw new UnsupportedOperationException();
	}
}
