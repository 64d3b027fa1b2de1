package info.done.syncone;

import android.content.ContentValues;

import org.apache.commons.lang3.StringUtils;

/**
 * A so_tables row.
 */
public class SynconeTable {
	private final ContentValues values;

	public SynconeTable(ContentValues values) {
		this.values = values;
	}

	public String getEtichetta() {
		return StringUtils.defaultIfBlank(values.getAsString("label"), values.getAsString("tablename"));
	}

	/**
	 * The categories that may edit the table (null or 0: everybody).
	 */
	public Long getPermessiEditazione() {
		return values.getAsLong("editcategories");
	}

	public String getEtichettaNuovo() {
		return StringUtils.defaultIfBlank(values.getAsString("newlabel"), "+ " + getEtichetta());
	}
}
