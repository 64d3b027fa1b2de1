package info.done.nios4.moduli.cart;

import android.content.ContentValues;

import info.done.syncone.Syncone;

import java.util.HashMap;
import java.util.Map;

/**
 * One Cart per form (so_forms gguid) of each database.
 */
public class CartManager {
	private static final CartManager instance = new CartManager();
	private final Map<String, Cart> carts = new HashMap<>();

	/**
	 * Posted on EventBus after every change of a cart.
	 */
	public static class CartUpdated {
	}

	public static CartManager get() {
		return instance;
	}

	/**
	 * The form's cart, its items read again from so_cart.
	 */
	public synchronized Cart getCart(Syncone syncone, ContentValues moduloInfo) {
		String form = moduloInfo.getAsString("gguid");
		String key = syncone.getDatabase().name + "/" + form;
		Cart cart = carts.get(key);
		if (cart == null) {
			cart = new Cart(form);
			carts.put(key, cart);
		}
		cart.load(syncone);
		return cart;
	}
}
