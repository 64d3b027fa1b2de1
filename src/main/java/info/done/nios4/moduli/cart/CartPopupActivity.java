package info.done.nios4.moduli.cart;

import android.content.Context;

import info.done.nios4.moduli.common.DataListItem;
import info.done.nios4.utils.ui.PopupActivity;

// TODO skeleton (issue 9)
public class CartPopupActivity extends PopupActivity {

	public static void startActivity(Context context, String tableName, String moduloGguid, DataListItem item, boolean flag) {
		throw new UnsupportedOperationException();
	}
}
