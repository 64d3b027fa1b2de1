/*
 * Turns a form's cart into a document: a header record in the document table and one row per cart
 * item in its rows table, linked by the header's gguid. It then empties the cart and opens the
 * header for editing. Errors are logged and reported with a generic toast.
 */
package info.done.nios4.moduli.cart;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.Toast;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;

import java.util.UUID;

import timber.log.Timber;

public class CartUtils {

	/**
	 * Writes the cart as a new document (one row per item), empties the cart and opens the document.
	 */
	public static void confirmCart(Activity activity, ContentValues moduloInfo, CartModuloInfo cartInfo, CartModuloInfo.Documento documento, String tableName) {
		try {
			Syncone syncone = DatabaseManager.getCurrentSynconeNN(activity);
			// getCart reloads the items from so_cart, so the document uses the stored quantities.
			Cart cart = CartManager.get().getCart(syncone, moduloInfo);

			String gguid = UUID.randomUUID().toString();
			ContentValues doc = new ContentValues();
			doc.put("gguid", gguid);
			syncone.saveRecord(documento.tablename, doc);
			for (Cart.Item item : cart.getItems()) {
				ContentValues row = new ContentValues();
				row.put("gguid", UUID.randomUUID().toString());
				row.put("gguidp", gguid);
				row.put("item", item.gguid);
				row.put("item2", item.gguidSecondario);
				row.put("quantity", item.quantity);
				syncone.saveRecord(documento.rows, row);
			}
			// The cart is emptied only after every row has been saved; if a save throws, the cart
			// is left as it was.
			cart.empty(syncone);

			DettaglioActivity.startActivityForEditing(activity, documento.tablename, gguid);
		} catch (Exception e) {
			Timber.e(e);
			Toast.makeText(activity, R.string.GENERIC_ERROR, Toast.LENGTH_SHORT).show();
		}
	}
}
