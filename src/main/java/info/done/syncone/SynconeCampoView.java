/*
 * Builds the on-screen row for one SynconeCampo and keeps the field's value in step with it. For
 * text and number fields every edit is written back into the campo and reported through
 * Listener.onCampoChanged. For fields other than text, number and date, a click calls onCampoOpen;
 * once the value has changed, refresh re-renders it through description(). Date fields are display
 * only here.
 */
package info.done.syncone;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.done.syncone.SynconeUsersProvider.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * A field's row: its label above its value. Text and number are edited in place; a date shows its
 * date; touching any other type's value asks the listener to open its editor.
 */
public class SynconeCampoView extends LinearLayout {

	public enum CampoMode {
		SHORT(DateFormat.SHORT), MEDIUM(DateFormat.MEDIUM), LONG(DateFormat.LONG);

		final int style;

		CampoMode(int style) {
			this.style = style;
		}
	}

	/**
	 * Date and time together use the mode's style for the date and SHORT for the time. Time alone
	 * is always SHORT. Any other combination, including both false, formats only the date in the
	 * mode's style.
	 */
	public static DateFormat dateAndTimeFormatForMode(CampoMode mode, boolean date, boolean time) {
		if (date && time)
			return DateFormat.getDateTimeInstance(mode.style, DateFormat.SHORT);
		if (time)
			return DateFormat.getTimeInstance(DateFormat.SHORT);
		return DateFormat.getDateInstance(mode.style);
	}

	public interface Listener {
		void onCampoChanged(SynconeCampoView view);

		void onCampoOpen(SynconeCampoView view);
	}

	public final SynconeCampo campo;
	private final List<User> users;
	private final TextView value;

	public SynconeCampoView(Context context, SynconeCampo campo, List<User> users, boolean editable, Listener listener) {
		super(context);
		this.campo = campo;
		this.users = users;
		setOrientation(VERTICAL);
		// 8 dp converted to pixels: at density 2.0 this gives 16 px of padding on each side.
		int padding = Math.round(8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		TextView label = new TextView(context);
		label.setText(campo.label);
		addView(label);

		boolean inPlace = campo.type == SynconeCampo.TYPE_TEXT || campo.type == SynconeCampo.TYPE_NUMBER;
		value = inPlace ? new EditText(context) : new TextView(context);
		value.setText(description());
		if (inPlace) {
			if (campo.type == SynconeCampo.TYPE_NUMBER)
				value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			value.setEnabled(editable);
			value.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text that does not parse as a number, such as "-" or "" mid-typing, stores
					// null, which getObj then reports as "".
					campo.setObj(campo.type == SynconeCampo.TYPE_NUMBER ? number(s.toString()) : s.toString());
					listener.onCampoChanged(SynconeCampoView.this);
				}
			});
		} else if (campo.type != SynconeCampo.TYPE_DATE) {
			value.setOnClickListener(v -> listener.onCampoOpen(this));
		}
		addView(value);
	}

	/**
	 * Shows the field's value again, after an editor changed it.
	 */
	public void refresh() {
		value.setText(description());
	}

	/**
	 * A date value is read as a tid, and zero, non-numeric or unparseable values show "". A users
	 * value is a '|'-separated id list: "3|7" shows the labels of users 3 and 7, joined by ", " in
	 * the users list's order. Ids absent from that list are dropped.
	 */
	private String description() {
		String obj = campo.getObj().toString();
		switch (campo.type) {
			case SynconeCampo.TYPE_DATE:
				long tid = NumberUtils.toLong(obj);
				Date date = tid > 0 ? SynconeUtils.getDateFromTid(tid) : null;
				return date == null ? "" : dateAndTimeFormatForMode(CampoMode.MEDIUM, true, true).format(date);
			case SynconeCampo.TYPE_IMAGE:
				return StringUtils.defaultString(SynconeFileManager.getFileNameForCampo(campo));
			case SynconeCampo.TYPE_USERS:
				List<String> labels = new ArrayList<>();
				String[] ids = StringUtils.split(obj, '|');
				for (User user : users)
					if (ArrayUtils.contains(ids, String.valueOf(user.id)))
						labels.add(user.getLabel());
				return StringUtils.join(labels, ", ");
			default:
				return obj;
		}
	}

	private static Object number(String text) {
		try {
			// A dot chooses Double, otherwise Long: "2.5" becomes 2.5 and "12" becomes 12L. "1e3"
			// has no dot, so it fails as a Long and yields null.
			return text.contains(".") ? (Object) Double.valueOf(text) : Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
