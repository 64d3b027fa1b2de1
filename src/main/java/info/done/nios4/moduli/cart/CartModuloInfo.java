/*
 * Reads a cart form's param JSON into the variants table, the link field and the documents a cart
 * can be written to. The variants table is kept only when both names are non-blank and the table
 * exists. hasVarianti therefore tells callers whether to offer per-variant quantities.
 */
package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.R;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cart form's param: {"variants":table,"variants_link":field,"documents":[{"label","tablename","rows"}]}.
 */
public class CartModuloInfo {
	private final String varianti;
	private final String variantiLink;
	private final List<Documento> documenti = new ArrayList<>();

	public CartModuloInfo(Syncone syncone, ContentValues moduloInfo) throws JSONException {
		// A blank param counts as "{}", but malformed JSON throws JSONException to the caller.
		JSONObject param = new JSONObject(StringUtils.defaultIfBlank(moduloInfo.getAsString("param"), "{}"));
		String table = param.optString("variants");
		variantiLink = param.optString("variants_link");
		// optString returns "" for a missing key, so a missing table or link leaves varianti null.
		varianti = StringUtils.isNoneBlank(table, variantiLink) && syncone.tableExists(table) ? table : null;

		JSONArray docs = param.optJSONArray("documents");
		for (int i = 0; docs != null && i < docs.length(); i++) {
			JSONObject doc = docs.getJSONObject(i);
			// tablename and rows are required: getString throws JSONException when either is
			// missing, which fails the whole constructor. A missing label becomes "".
			documenti.add(new Documento(doc.optString("label"), doc.getString("tablename"), doc.getString("rows")));
		}
	}

	public boolean hasVarianti() {
		return varianti != null;
	}

	public String getVariantiTablename() {
		return varianti;
	}

	public String getVariantiLink() {
		return variantiLink;
	}

	public List<Documento> getDocumenti() {
		return documenti;
	}

	public static class Documento {
		private final String label;
		final String tablename;
		final String rows;

		Documento(String label, String tablename, String rows) {
			this.label = label;
			this.tablename = tablename;
			this.rows = rows;
		}

		public String getLabel(Context context) {
			// A blank label falls back to the generic make-document string.
			return StringUtils.defaultIfBlank(label, context.getString(R.string.CART_MAKE_DOCUMENT));
		}
	}
}
