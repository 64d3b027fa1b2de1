/*
 * Base editor for a settings table whose rows carry gguid, name, label and value: it lists one
 * labelled text field per row and writes back only changed values. Subclasses give the table, the
 * keyboard type and putValue, which checks and converts the typed text. The fields' text is kept
 * across recreation by this class's own state, and hasChanges and save compare each field to the
 * value last loaded or saved in rows.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The rows of a settings table (gguid, name, label, value): each row's label and its editable value.
 */
public abstract class SettaggiEditorFragment extends Fragment implements FragmentSaveableWithChanges {

	/**
	 * The rows as read from the table; the value of row i is also updated after a save, so it
	 * always holds what the database was last given.
	 */
	private List<ContentValues> rows = new ArrayList<>();
	/**
	 * One field per row, at the same index as rows.
	 */
	private final List<EditText> values = new ArrayList<>();

	protected abstract String getTable();

	protected abstract int getInputType();

	/**
	 * Puts the typed text as "value"; false when the text is not valid.
	 */
	protected abstract boolean putValue(ContentValues values, String text);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		// Rows are read again each time the view is built, so stored values are fresh after the
		// fragment comes back.
		rows = DatabaseManager.getCurrentSynconeNN(requireContext()).modelForTable(getTable(), null, null, null, null);
		List<String> typed = savedInstanceState != null ? savedInstanceState.getStringArrayList("values") : null;
		values.clear();
		for (int i = 0; i < rows.size(); i++) {
			View row = inflater.inflate(R.layout.item_settaggi_editor, list, false);
			((TextView) row.findViewById(R.id.label)).setText(StringUtils.defaultIfBlank(rows.get(i).getAsString("label"), rows.get(i).getAsString("name")));
			EditText value = row.findViewById(R.id.value);
			value.setInputType(getInputType());
			// Every row has the same id: the typed values are kept by onSaveInstanceState instead.
			value.setSaveEnabled(false);
			// Saved typed text is reused only when its count still matches the rows: three saved
			// values against four rows (say, after a change to the table) means the stored values
			// are shown instead.
			value.setText(typed != null && typed.size() == rows.size() ? typed.get(i) : stored(i));
			values.add(value);
			list.addView(row);
		}
		return list;
	}

	private String stored(int i) {
		// A null value counts as the empty string, so an empty field on a null value is not a
		// change.
		return StringUtils.defaultString(rows.get(i).getAsString("value"));
	}

	private String typed(int i) {
		return values.get(i).getText().toString();
	}

	@Override
	public boolean hasChanges() {
		for (int i = 0; i < values.size(); i++)
			if (!typed(i).equals(stored(i)))
				return true;
		return false;
	}

	/**
	 * Writes only the changed rows; on an invalid value nothing.
	 */
	@Override
	public void save(SaveCallback callback) {
		// Two passes: every changed value is checked first and only then written. With counters
		// "12" (changed) and "1x" (changed), the second field gets the error and focus, nothing is
		// written and the callback is never called. LinkedHashMap keeps the rows in screen order.
		Map<Integer, ContentValues> changed = new LinkedHashMap<>();
		for (int i = 0; i < values.size(); i++) {
			if (typed(i).equals(stored(i)))
				continue;
			ContentValues update = new ContentValues();
			if (!putValue(update, typed(i))) {
				values.get(i).setError(getString(R.string.INVALID_DATA));
				values.get(i).requestFocus();
				return;
			}
			changed.put(i, update);
		}
		Syncone syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
		for (Map.Entry<Integer, ContentValues> e : changed.entrySet()) {
			ContentValues row = rows.get(e.getKey());
			// Each row is updated by its gguid; Syncone posts DidUpdate for the table on each
			// call.
			syncone.update(getTable(), e.getValue(), "gguid = ?", new String[]{row.getAsString("gguid")});
			// Keeps rows in step with the field, so hasChanges returns false right after a save.
			row.put("value", typed(e.getKey()));
		}
		// Called only when every changed value was valid.
		callback.onSaved();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ArrayList<String> typed = new ArrayList<>();
		for (int i = 0; i < values.size(); i++)
			typed.add(typed(i));
		// Saved even when nothing changed; onCreateView uses it only if the row count still
		// matches.
		outState.putStringArrayList("values", typed);
	}
}
