package info.done.nios4.settaggi;

import android.app.Dialog;
import android.content.Context;

// TODO skeleton (issue 7)
public class UtentiEditorAddUserDialog {

	public interface Callback {
		void onAddUser(String username, long categories, String displayName, String initials, boolean easy);
	}

	public static Dialog build(Context context, long categories, Callback callback) {
		throw new UnsupportedOperationException();
	}
}
