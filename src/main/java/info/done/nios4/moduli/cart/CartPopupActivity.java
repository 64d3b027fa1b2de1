/*
 * Shows a popup with one editable quantity per cart line of a record. The first row is the record
 * itself, keyed by a null variant; then comes one row for each linked variant not marked eli. Each
 * row's EditText is stored under its variant gguid, in insertion order. On OK every entry is
 * written back through Cart.setItemQuantity, which also removes lines set to zero or less. Any
 * failure while building the rows is logged, shows a generic error and closes the popup.
 */
package info.done.nios4.moduli.cart;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.utils.ui.PopupActivity;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The quantities in the cart of one record: its own and, when the form has variants, one per
 * variant record linked to it. OK writes them to the cart.
 */
public class CartPopupActivity extends PopupActivity {
	/**
	 * LinkedHashMap keeps the rows in display order and accepts the single null key used for the
	 * record's own quantity.
	 */
	private final Map<String, EditText> quantities = new LinkedHashMap<>();

	/**
	 * addOne: the record's own quantity starts one above the cart's.
	 */
	public static void startActivity(Context context, String tableName, String moduloGguid, DataListItem item, boolean addOne) {
		// The title is passed as text, so the popup can label the record's own row without loading
		// the record.
		context.startActivity(new Intent(context, CartPopupActivity.class)
				.putExtra("tablename", tableName)
				.putExtra("modulo_gguid", moduloGguid)
				.putExtra("gguid", item.gguid)
				.putExtra("title", item.title.getText())
				.putExtra("add_one", addOne));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_cart);
		String gguid = getIntent().getStringExtra("gguid");

		try {
			Syncone syncone = DatabaseManager.getCurrentSynconeNN(this);
			ContentValues moduloInfo = syncone.modelForTable("so_forms", getIntent().getStringExtra("modulo_gguid"));
			CartModuloInfo cartInfo = new CartModuloInfo(syncone, moduloInfo);
			Cart cart = CartManager.get().getCart(syncone, moduloInfo);

			// Example: with add_one set and 2 already in the cart, the field shows 3; nothing is
			// saved until OK.
			addQuantity(null, getIntent().getStringExtra("title"), cart.getItemQuantity(gguid, null) + (getIntent().getBooleanExtra("add_one", false) ? 1 : 0));
			if (cartInfo.hasVarianti()) {
				String table = cartInfo.getVariantiTablename();
				ContentValues t = Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{table}));
				// With no so_tables row or no list_layout an empty layout is used, so variant
				// titles fall back to the untitled placeholder.
				JSONObject layout = t == null ? null : new JSONObject(StringUtils.defaultIfBlank(t.getAsString("param"), "{}")).optJSONObject("list_layout");
				Map<String, Map<String, Object>> types = SynconeUtils.buildFormatInfo(syncone.modelForTable("so_fields", null, null, "tablename = ? COLLATE NOCASE", new String[]{table}));
				// Variant rows are those whose link field holds this record's gguid, skipping rows
				// marked eli.
				for (ContentValues v : syncone.modelForTable(table, null, null, cartInfo.getVariantiLink() + " = ? AND IFNULL(eli, 0) = 0", new String[]{gguid})) {
					DataListItem variante = new DataListItem(this, table, v, layout != null ? layout : new JSONObject(), types, null, null, null);
					addQuantity(variante.gguid, variante.title.getText(), cart.getItemQuantity(gguid, variante.gguid));
				}
			}

			// The OK listener is attached only after every row is built; if building throws, the
			// popup closes before this point.
			findViewById(R.id.editor_ok).setOnClickListener(view -> {
				for (Map.Entry<String, EditText> q : quantities.entrySet()) {
					// Commas become dots, so "1,5" parses as 1.5; empty or unparsable text gives 0
					// and removes that line from the cart.
					cart.setItemQuantity(syncone, gguid, q.getKey(), NumberUtils.toDouble(q.getValue().getText().toString().trim().replace(',', '.')));
				}
				finish();
			});
		} catch (Exception e) {
			Timber.e(e);
			Toast.makeText(this, R.string.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
			finish();
			// Returning here skips the cancel listener, since the activity is already finishing.
			return;
		}
		findViewById(R.id.editor_cancel).setOnClickListener(view -> finish());
	}

	private void addQuantity(String gguidSecondario, String label, double quantity) {
		LinearLayout row = new LinearLayout(this);
		TextView text = new TextView(this);
		text.setText(label);
		row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		edit.setEms(4);
		// Example: 3.0 shows as "3" and 2.5 stays "2.5"; only a trailing ".0" is removed.
		edit.setText(String.valueOf(quantity).replaceAll("\\.0$", ""));
		row.addView(edit);
		((LinearLayout) findViewById(R.id.quantities)).addView(row);
		quantities.put(gguidSecondario, edit);
	}
}
