/*
 * Builds the dialog that asks for a new user's e-mail, display name, initials and the easy flag.
 * OK calls the callback with the trimmed texts and the categories mask given to build, passed on
 * unchanged; a blank e-mail marks the field as invalid and keeps the dialog open.
 */
package info.done.nios4.settaggi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import info.done.nios4.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks the e-mail, display name and initials of a new user.
 */
public class UtentiEditorAddUserDialog {

	public interface Callback {
		void onAddUser(String username, long categories, String displayName, String initials, boolean easy);
	}

	/**
	 * The dialog is returned unshown: the caller shows it. Its layout must hold the email,
	 * display_name, initials and easy views.
	 */
	public static Dialog build(Context context, long categories, Callback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_utenti_editor_add_user, null);
		EditText email = view.findViewById(R.id.email);
		EditText displayName = view.findViewById(R.id.display_name);
		EditText initials = view.findViewById(R.id.initials);
		CheckBox easy = view.findViewById(R.id.easy);
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.USER_ADD)
				.setView(view)
				.setNegativeButton(R.string.CANCEL, null)
				.setPositiveButton(R.string.OK, null)
				.create();
		// Set on show, so that a blank e-mail keeps the dialog open.
		dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
			// Only blankness is checked: any non-blank text is passed on as the username.
			if (StringUtils.isBlank(email.getText())) {
				email.setError(context.getString(R.string.INVALID_DATA));
				return;
			}
			// The dialog is dismissed before the callback runs, so the callback can open other
			// dialogs.
			dialog.dismiss();
			callback.onAddUser(email.getText().toString().trim(), categories, displayName.getText().toString().trim(),
					initials.getText().toString().trim(), easy.isChecked());
		}));
		return dialog;
	}
}
