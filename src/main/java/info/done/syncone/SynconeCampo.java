/*
 * Holds one field of a record: the so_fields definition read once from a ContentValues row, plus a
 * mutable value that views and editors read through getObj and replace through setObj.
 */
package info.done.syncone;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * A field of a record: its so_fields definition and its value.
 */
public class SynconeCampo implements Serializable {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_DATE = 2;
	public static final int TYPE_IMAGE = 10;
	public static final int TYPE_USER = 11;
	public static final int TYPE_USERS = 12;

	public final String tablename;
	public final String fieldname;
	public final String label;
	public final int type;
	private Object obj;

	public SynconeCampo(ContentValues field, Object obj) {
		tablename = field.getAsString("tablename");
		fieldname = field.getAsString("fieldname");
		label = field.getAsString("fieldlabel");
		Integer fieldType = field.getAsInteger("fieldtype");
		// A missing fieldtype column falls back to TYPE_TEXT, so a field with no declared type is
		// shown and edited as plain text.
		type = fieldType == null ? TYPE_TEXT : fieldType;
		this.obj = obj;
	}

	/**
	 * Never null: an empty field gives "".
	 */
	public Object getObj() {
		return obj == null ? "" : obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
