/*
 * Converts between a Date and its numeric tid, and indexes so_fields rows by field name. Both tid
 * directions use the same pattern and the default time zone, so a round trip keeps the local clock
 * time to the second and drops milliseconds.
 */
package info.done.syncone;

import android.content.ContentValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SynconeUtils {

	private static final String TID_FORMAT = "yyyyMMddHHmmss";

	/**
	 * A tid is the local date and time as the number yyyyMMddHHmmss.
	 */
	public static long getTidFromDate(Date date) {
		return Long.parseLong(new SimpleDateFormat(TID_FORMAT, Locale.US).format(date));
	}

	public static Date getDateFromTid(long tid) {
		try {
			return new SimpleDateFormat(TID_FORMAT, Locale.US).parse(String.valueOf(tid));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * so_fields rows by field name: "type" (fieldtype) and "label" (fieldlabel).
	 */
	public static Map<String, Map<String, Object>> buildFormatInfo(List<ContentValues> fields) {
		Map<String, Map<String, Object>> info = new HashMap<>();
		for (ContentValues f : fields) {
			Map<String, Object> format = new HashMap<>();
			// A missing fieldtype is stored as a null type here, whereas SynconeCampo turns it
			// into TYPE_TEXT.
			format.put("type", f.getAsInteger("fieldtype"));
			format.put("label", f.getAsString("fieldlabel"));
			// A repeated fieldname keeps only the last row.
			info.put(f.getAsString("fieldname"), format);
		}
		return info;
	}
}
