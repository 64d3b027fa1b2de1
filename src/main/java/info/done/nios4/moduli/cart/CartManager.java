package info.done.nios4.moduli.cart;

import android.content.ContentValues;

import info.done.syncone.Syncone;

// TODO skeleton (issue 9)
public class CartManager {

	public static class CartUpdated {
	}

	public static CartManager get() {
		throw new UnsupportedOperationException();
	}

	public Cart getCart(Syncone syncone, ContentValues moduloInfo) {
		throw new UnsupportedOperationException();
	}
}
