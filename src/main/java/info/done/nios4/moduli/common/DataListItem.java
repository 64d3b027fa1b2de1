/*
 * Builds the display texts of one record for a list row from the title, subtitle and value
 * expressions of a list layout. Each expression is reduced to a single field name and formatted by
 * that field's type. A blank title is replaced by a placeholder string and flagged. An image
 * field, when given and not hidden, is wrapped as an image SynconeCampo whose file is resolved and
 * loaded only when asked.
 */
package info.done.nios4.moduli.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.Database;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeUtils;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * A record as a list shows it: title, subtitle and value from the table's list_layout ("[field]"),
 * formatted by field type, hidden fields left out.
 */
public class DataListItem {
	public final Title title;
	public final String subtitle;
	public final String value;
	public final String gguid;
	private final SynconeCampo immagine;

	public DataListItem(Context context, String table, ContentValues row, JSONObject listLayout, Map<String, Map<String, Object>> types, Object unused, String imageField, Set<String> hiddenFields) {
		gguid = row.getAsString("gguid");
		String t = format(row, listLayout.optString("title"), types, hiddenFields);
		// isPlaceholder lets callers tell the untitled placeholder from a real title with the same
		// text.
		title = new Title(StringUtils.isBlank(t) ? context.getString(R.string.UNTITLED_VALUE) : t, StringUtils.isBlank(t));
		subtitle = format(row, listLayout.optString("subtitle"), types, hiddenFields);
		value = format(row, listLayout.optString("value"), types, hiddenFields);

		// A null hiddenFields hides nothing.
		if (StringUtils.isNotBlank(imageField) && (hiddenFields == null || !hiddenFields.contains(imageField))) {
			ContentValues field = new ContentValues();
			field.put("tablename", table);
			field.put("fieldname", imageField);
			field.put("fieldtype", SynconeCampo.TYPE_IMAGE);
			// The value passed is the row's value of the image field, possibly null; hasImmagine
			// then checks whether it names a file.
			immagine = new SynconeCampo(field, row.getAsString(imageField));
		} else {
			immagine = null;
		}
	}

	/**
	 * Type 1 as a number, 2 (a tid) as a date, any other as text.
	 */
	private static String format(ContentValues row, String expression, Map<String, Map<String, Object>> types, Set<String> hiddenFields) {
		String name = Operazionale.nomeCampoInChiaveEspressione(expression);
		// An empty name, a null value or a hidden field all give "", which list rows treat as
		// absent and hide.
		if (name.isEmpty() || row.get(name) == null || (hiddenFields != null && hiddenFields.contains(name)))
			return "";
		// Without types, or with no entry for the field, the value falls through to the plain
		// string at the end.
		Map<String, Object> info = types == null ? null : types.get(name);
		Object type = info == null ? null : info.get("type");
		// Numbers use the default locale's format; in an English locale 1234.5 becomes "1,234.5".
		if (Integer.valueOf(SynconeCampo.TYPE_NUMBER).equals(type) && row.getAsDouble(name) != null)
			return NumberFormat.getInstance().format(row.getAsDouble(name));
		// The tid is turned into a Date; if that conversion gives null, the text is empty.
		if (Integer.valueOf(SynconeCampo.TYPE_DATE).equals(type) && row.getAsLong(name) != null) {
			Date date = SynconeUtils.getDateFromTid(row.getAsLong(name));
			return date == null ? "" : SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.MEDIUM, true, false).format(date);
		}
		// Other types, and number or date values that don't convert, come back as their stored
		// string.
		return row.getAsString(name);
	}

	public boolean hasImmagine() {
		return immagine != null && SynconeFileManager.getFileGGUIDForCampo(immagine) != null;
	}

	public void loadImmagine(Activity activity, Database database, SynconeFileManager fileManager, ImageView imageView) {
		// Precondition: hasImmagine() returned true; otherwise immagine or its file gguid may be
		// null.
		Picasso.with(activity).load(fileManager.getFileForCampo(immagine, SynconeFileManager.getFileGGUIDForCampo(immagine))).into(imageView);
	}

	public static class Title {
		private final String text;
		private final boolean placeholder;

		Title(String text, boolean placeholder) {
			this.text = text;
			this.placeholder = placeholder;
		}

		public String getText() {
			return text;
		}

		public boolean isPlaceholder() {
			return placeholder;
		}
	}
}
