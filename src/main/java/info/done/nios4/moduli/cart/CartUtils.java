package info.done.nios4.moduli.cart;

import android.app.Activity;
import android.content.ContentValues;

// TODO skeleton (issue 9)
public class CartUtils {

	public static void confirmCart(Activity activity, ContentValues moduloInfo, CartModuloInfo cartInfo, CartModuloInfo.Documento documento, String tableName) {
		throw new UnsupportedOperationException();
	}
}
