/*
 * Edits the rows of so_counters, the counters, through the shared settings editor: the value field
 * opens a number keyboard, and text is accepted only when it parses as a whole number, which is
 * then stored as a long.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.text.InputType;

/**
 * The counters (so_counters): an INTEGER value each.
 */
public class ContatoriEditorFragment extends SettaggiEditorFragment {

	public static ContatoriEditorFragment newInstance() {
		return new ContatoriEditorFragment();
	}

	@Override
	protected String getTable() {
		return "so_counters";
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}

	@Override
	protected boolean putValue(ContentValues values, String text) {
		try {
			// The text is trimmed before parsing, so "  42 " is stored as 42; "12.5", an empty
			// field or a number beyond the long range throws and turns into false.
			values.put("value", Long.parseLong(text.trim()));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
