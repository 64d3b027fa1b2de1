/*
 * Edits the rows of so_constants, the constants, through the shared settings editor: plain text
 * input, and any text is accepted.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.text.InputType;

/**
 * The constants (so_constants): a text value each.
 */
public class CostantiEditorFragment extends SettaggiEditorFragment {

	public static CostantiEditorFragment newInstance() {
		return new CostantiEditorFragment();
	}

	@Override
	protected String getTable() {
		return "so_constants";
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	protected boolean putValue(ContentValues values, String text) {
		// Stored exactly as typed, not trimmed; an empty field is valid too.
		values.put("value", text);
		return true;
	}
}
