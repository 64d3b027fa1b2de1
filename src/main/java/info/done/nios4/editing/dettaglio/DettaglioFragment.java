/*
 * Shows one record of a table of the current Syncone database as field rows and writes edits back.
 * onCreate reads the table's so_tables row for its label, edit permission and title field. It then
 * builds campi from so_fields in position order, keeping the fields the user may see, each filled
 * from the stored record or from the given values. onCreateView turns campi into SynconeCampoView
 * rows; edits come back through onCampoOpen, the users popup and onCampoEditorConfirmed, all of
 * which set changed. save writes every field under the record's gguid, and delete marks the row
 * with eli = 1.
 */
package info.done.nios4.editing.dettaglio;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUsersProvider;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of one record of a table, each a label and its value, with Save and Delete below.
 */
public class DettaglioFragment extends Fragment implements FragmentSaveableWithChanges,
		CampoEditorManager.Listener, SynconeCampoView.Listener {

	/**
	 * Implemented by the hosting activity; onAttach casts the context to it, so any other host
	 * fails with a ClassCastException.
	 */
	public interface Owner extends CampoEditorManager.Host {
		void onDettaglioTitle(String title);

		void onDettaglioDeleted();

		ProgressOverlayUtil getProgressOverlay();
	}

	private Owner owner;
	private Syncone syncone;
	private String tablename;
	private String gguid;
	private SynconeTable table;
	private String titleField;
	private boolean editable;
	/**
	 * Set by field edits and cleared by save and delete; kept across recreation together with
	 * campi.
	 */
	private boolean changed;
	private ArrayList<SynconeCampo> campi;
	private List<SynconeUsersProvider.User> users;
	/**
	 * One view per field in campi order, rebuilt with each onCreateView; onCampoEditorConfirmed
	 * searches it by field name.
	 */
	private final List<SynconeCampoView> rows = new ArrayList<>();

	public static DettaglioFragment newInstanceForEditing(String table, String gguid) {
		return newInstance(table, gguid, false, null);
	}

	public static DettaglioFragment newInstanceForNew(String table, Map<String, Object> values, String unused) {
		// A new record gets a random UUID as its gguid at once, so save writes it under that key;
		// the values are copied into a HashMap to go into the arguments as a Serializable.
		return newInstance(table, UUID.randomUUID().toString(), true, values == null ? null : new HashMap<>(values));
	}

	private static DettaglioFragment newInstance(String table, String gguid, boolean isNew, HashMap<String, Object> values) {
		Bundle args = new Bundle();
		args.putString("table", table);
		args.putString("gguid", gguid);
		args.putBoolean("new", isNew);
		args.putSerializable("values", values);
		DettaglioFragment fragment = new DettaglioFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * These four setters write into the arguments, so they must run after newInstance and take
	 * effect in onCreateView; tabs, scrollable and toolbar default to true there, phone to false.
	 */
	public void setTabsVisibility(boolean visible) {
		getArguments().putBoolean("tabs", visible);
	}

	public void setPanelContentListScrollable(boolean scrollable) {
		getArguments().putBoolean("scrollable", scrollable);
	}

	public void setToolbarBottomVisibility(boolean visible) {
		getArguments().putBoolean("toolbar", visible);
	}

	public void setForceSchemesPhone(boolean force) {
		getArguments().putBoolean("phone", force);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		owner = (Owner) context;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tablename = getArguments().getString("table");
		gguid = getArguments().getString("gguid");
		syncone = DatabaseManager.getCurrentSynconeNN(requireContext());
		// A table with no so_tables row still opens, with a row holding only its name.
		ContentValues tableRow = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ?", new String[]{tablename}));
		if (tableRow == null) {
			tableRow = new ContentValues();
			tableRow.put("tablename", tablename);
		}
		table = new SynconeTable(tableRow);
		editable = syncone.isUserAllowed(table.getPermessiEditazione());
		// The title field is the list_layout title of the table's param JSON with square brackets
		// stripped, e.g. "[nome]" gives "nome"; an empty or malformed param, or one without
		// list_layout, leaves no title field.
		try {
			titleField = Operazionale.nomeCampoInChiaveEspressione(new JSONObject(StringUtils.defaultString(tableRow.getAsString("param")))
					.getJSONObject("list_layout").optString("title"));
		} catch (JSONException e) {
			titleField = null;
		}
		users = SynconeUsersProvider.getUsersAll(syncone);
		// After recreation the saved fields, with their edited values, replace a fresh read, so
		// unsaved edits survive.
		if (savedInstanceState != null) {
			campi = (ArrayList<SynconeCampo>) savedInstanceState.getSerializable("campi");
			changed = savedInstanceState.getBoolean("changed");
		}
		// campi is set here only by restored state, and then the record is not read again.
		if (campi != null)
			return;

		Map<String, Object> record = new HashMap<>();
		// New records start from the given values only; existing ones copy every column of the
		// stored row, and a row not found leaves every field empty.
		if (getArguments().getBoolean("new")) {
			Map<String, Object> values = (Map<String, Object>) getArguments().getSerializable("values");
			if (values != null)
				record.putAll(values);
		} else {
			ContentValues row = syncone.modelForTable(tablename, gguid);
			if (row != null)
				for (Map.Entry<String, Object> e : row.valueSet())
					record.put(e.getKey(), e.getValue());
		}
		campi = new ArrayList<>();
		// Fields come in position order; one the user may not see is left out of campi, so it is
		// neither shown nor written from campi.
		for (ContentValues f : syncone.modelForTable("so_fields", null, "position", "tablename = ?", new String[]{tablename}))
			if (syncone.isUserAllowed(f.getAsLong("displayable")))
				campi.add(new SynconeCampo(f, record.get(f.getAsString("fieldname"))));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_dettaglio, container, false);
		TextView tabs = view.findViewById(R.id.tabs);
		tabs.setText(table.getEtichetta());
		ViewUtils.setVisibility(tabs, args.getBoolean("tabs", true));
		// The bottom bar with Save and Delete appears only when the user may edit the table and
		// the host has not hidden it.
		ViewUtils.setVisibility(view.findViewById(R.id.toolbar_bottom), editable && args.getBoolean("toolbar", true));
		// The button saves with no callback, so nothing follows the save but the title update.
		view.findViewById(R.id.save).setOnClickListener(v -> save(null));
		view.findViewById(R.id.delete).setOnClickListener(v -> delete());

		LinearLayout fields = view.findViewById(R.id.fields);
		// When not scrollable, the fields list is moved out of the scroll view into the scroll
		// view's place in the root, and the scroll view is removed.
		if (!args.getBoolean("scrollable", true)) {
			ViewGroup scroll = view.findViewById(R.id.scroll);
			scroll.removeView(fields);
			view.addView(fields, view.indexOfChild(scroll));
			view.removeView(scroll);
		}
		// Two columns are used when the smallest screen side is at least 600dp and phone layout is
		// not forced; e.g. smallestScreenWidthDp 720 gives 2, 411 gives 1.
		int columns = !args.getBoolean("phone") && getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
		rows.clear();
		LinearLayout line = null;
		for (SynconeCampo campo : campi) {
			SynconeCampoView row = new SynconeCampoView(inflater.getContext(), campo, users, editable, this);
			rows.add(row);
			if (columns == 1) {
				fields.addView(row);
				continue;
			}
			// In two columns a new horizontal line starts when there is none or the last one is
			// full, so five fields make lines of 2, 2 and 1; width 0 with weight 1 splits each
			// line's width evenly among its rows.
			if (line == null || line.getChildCount() == columns) {
				line = new LinearLayout(inflater.getContext());
				fields.addView(line);
			}
			line.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is set on each start, so editor confirmations reach the fragment that is
		// currently showing.
		owner.getEditor().setListener(this);
		owner.onDettaglioTitle(title());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("campi", campi);
		outState.putBoolean("changed", changed);
	}

	/**
	 * The title is the title field's value, or the table's label when that value is blank or no
	 * field has that name.
	 */
	private String title() {
		for (SynconeCampo campo : campi)
			if (campo.fieldname.equals(titleField))
				return StringUtils.defaultIfBlank(campo.getObj().toString(), table.getEtichetta());
		return table.getEtichetta();
	}

	@Override
	public void onCampoChanged(SynconeCampoView view) {
		changed = true;
	}

	@Override
	public void onCampoOpen(SynconeCampoView row) {
		// Fields other than the users type go to the shared editor, which opens a dialog only for
		// the types it handles; users fields open the popup only when the table is editable.
		if (row.campo.type != SynconeCampo.TYPE_USERS) {
			owner.getEditor().edit(row.campo, editable);
		} else if (editable) {
			// The value's text before the popup is kept so the dismiss can tell whether it
			// changed; an unchanged value marks nothing.
			String before = row.campo.getObj().toString();
			UtaEditorPopup popup = new UtaEditorPopup(requireContext(), users, row.campo);
			popup.setOnDismissListener(() -> {
				if (!before.equals(row.campo.getObj().toString())) {
					changed = true;
					row.refresh();
				}
			});
			// The popup width is the dimension in pixels divided by the density, e.g. 480px at
			// density 2 gives 240dp.
			popup.show(row, false, getResources().getDimension(R.dimen.editor_popup_width) / getResources().getDisplayMetrics().density);
		}
	}

	@Override
	public void onCampoEditorConfirmed(SynconeCampo campo) {
		// The confirmed field is matched by name and its value is copied into each matching row's
		// field, since it need not be the row's own object.
		for (SynconeCampoView row : rows) {
			if (row.campo.fieldname.equals(campo.fieldname)) {
				row.campo.setObj(campo.getObj());
				row.refresh();
				changed = true;
			}
		}
	}

	@Override
	public boolean hasChanges() {
		return changed;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void save(SaveCallback callback) {
		ContentValues values = new ContentValues();
		// For a new record the given values are written first, so fields with the same name
		// overwrite them, and the row starts with eli 0.
		if (getArguments().getBoolean("new")) {
			Map<String, Object> given = (Map<String, Object>) getArguments().getSerializable("values");
			if (given != null)
				for (Map.Entry<String, Object> e : given.entrySet())
					put(values, e.getKey(), e.getValue());
			values.put("eli", 0);
		}
		values.put("gguid", gguid);
		for (SynconeCampo campo : campi)
			put(values, campo.fieldname, campo.getObj());
		syncone.saveRecord(tablename, values);
		// After the first save the record counts as existing, so later saves write neither the
		// given values nor eli again.
		getArguments().putBoolean("new", false);
		changed = false;
		owner.onDettaglioTitle(title());
		if (callback != null)
			callback.onSaved();
	}

	private static void put(ContentValues values, String key, Object value) {
		// Null and empty strings become NULL, Float and Double become doubles, and other numbers
		// become longs, so an Integer 5 is stored as 5L; booleans become 1 or 0, and anything else
		// is stored as its text.
		if (value == null || "".equals(value))
			values.putNull(key);
		else if (value instanceof Double || value instanceof Float)
			values.put(key, ((Number) value).doubleValue());
		else if (value instanceof Number)
			values.put(key, ((Number) value).longValue());
		else if (value instanceof Boolean)
			values.put(key, (Boolean) value ? 1 : 0);
		else
			values.put(key, value.toString());
	}

	/**
	 * Deleting only marks the matching row with eli 1 and a tid derived from the current time; no
	 * row is removed, and changed is cleared before the owner is told.
	 */
	private void delete() {
		ContentValues values = new ContentValues();
		values.put("eli", 1);
		values.put("tid", SynconeUtils.getTidFromDate(new Date()));
		syncone.update(tablename, values, "gguid = ?", new String[]{gguid});
		changed = false;
		owner.onDettaglioDeleted();
	}
}
