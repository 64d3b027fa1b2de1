/*
 * Lists the records of one table whose start-date field falls within a single day, filtered by the
 * eli and arc flags, and draws each as a row with title, subtitle and value. The constructor only
 * reads the start and end field names from the module's param JSON. load() then reads the table's
 * list layout, field types and hidden fields, queries the rows and notifies the list. getView
 * relies on that state, so load must run first; until then the list is empty and the layout is an
 * empty object.
 */
package info.done.nios4.moduli.agenda;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The records of an agenda's table whose start (a tid) falls on one day, as list rows made from
 * the table's list_layout.
 */
public class EventsAdapter extends BaseAdapter {
	private final Context context;
	private final Syncone syncone;
	private final Date date;
	private final String table;
	private final boolean eli;
	private final int arc;
	private final String campoDataInizio;
	private final String campoDataFine;

	private final List<ContentValues> rows = new ArrayList<>();
	private JSONObject listLayout = new JSONObject();
	private Map<String, Map<String, Object>> types;
	private String imageField;
	private final Set<String> hiddenFields = new HashSet<>();

	public EventsAdapter(Context context, Syncone syncone, Date date, String table, ContentValues moduloInfo, boolean eli, int arc) {
		this.context = context;
		this.syncone = syncone;
		this.date = date;
		this.table = table;
		this.eli = eli;
		this.arc = arc;
		// parse gives an empty object for a null, blank or malformed param, so both names come
		// back null when their keys are absent.
		JSONObject param = parse(moduloInfo != null ? moduloInfo.getAsString("param") : null);
		campoDataInizio = param.optString("date_start", null);
		campoDataFine = param.optString("date_end", null);
	}

	public void load() {
		rows.clear();
		hiddenFields.clear();
		// Without a table or a start field the lists stay cleared and load only notifies an empty
		// list.
		if (table != null && campoDataInizio != null) {
			ContentValues tableInfo = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{table}));
			JSONObject layout = parse(tableInfo != null ? tableInfo.getAsString("param") : null).optJSONObject("list_layout");
			listLayout = layout != null ? layout : new JSONObject();
			// imageField is the field name taken from the layout's image expression, or null when
			// the layout has none.
			imageField = listLayout.has("image") ? Operazionale.nomeCampoInChiaveEspressione(listLayout.optString("image")) : null;
			List<ContentValues> fields = syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{table});
			types = SynconeUtils.buildFormatInfo(fields);
			for (ContentValues f : fields) {
				// Fields the user may not display go into hiddenFields, which DataListItem leaves
				// out of the texts and the image.
				if (!syncone.isUserAllowed(f.getAsLong("displayable")))
					hiddenFields.add(f.getAsString("fieldname"));
			}

			// Dropping the last six digits gives the day's first tid and adding 235959 its last;
			// for example 123456789012 becomes 123456000000, and the range ends at 123456235959.
			long day = SynconeUtils.getTidFromDate(date) / 1000000 * 1000000;
			// Double quotes make the field name a SQL identifier, so names that are keywords or
			// contain spaces still work.
			String start = "\"" + campoDataInizio + "\"";
			// IFNULL counts null flags as 0, and CAST is needed because selection arguments are
			// bound as text and would not equal an integer column.
			rows.addAll(syncone.modelForTable(table, null, start,
					start + " BETWEEN ? AND ? AND IFNULL(eli, 0) = CAST(? AS INTEGER) AND IFNULL(arc, 0) = CAST(? AS INTEGER)",
					new String[]{String.valueOf(day), String.valueOf(day + 235959), eli ? "1" : "0", String.valueOf(arc)}));
		}
		// Called even when nothing was loaded, so a list already showing rows is emptied.
		notifyDataSetChanged();
	}

	public String getCampoDataInizio() {
		return campoDataInizio;
	}

	public String getCampoDataFine() {
		return campoDataFine;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public ContentValues getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever load reorders or replaces the
		// rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; all three texts are set below on every bind, so no
		// stale text survives.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_modulo_agenda_evento, parent, false);
		DataListItem item = new DataListItem(context, table, getItem(position), listLayout, types, null, imageField, hiddenFields);
		setText(view.findViewById(R.id.title), item.title.getText());
		setText(view.findViewById(R.id.subtitle), item.subtitle);
		setText(view.findViewById(R.id.value), item.value);
		return view;
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		// A blank text hides its view, so an empty subtitle or value leaves no gap in the row.
		ViewUtils.setVisibility(view, StringUtils.isNotBlank(text));
	}

	private static JSONObject parse(String json) {
		try {
			// Blank input becomes "{}"; any parse error is caught and also yields an empty object.
			return new JSONObject(StringUtils.defaultIfBlank(json, "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
