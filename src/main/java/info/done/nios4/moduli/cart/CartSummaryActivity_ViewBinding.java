/*
 * Connects the cart summary activity's views and click handlers by resource id, and releases them
 * on unbind. The constructor looks up each required view in the source view (the window's decor
 * view by default), assigns the activity's fields and installs debouncing listeners that call
 * confirmCart, deleteCart and close. unbind nulls those fields and detaches the listeners, and a
 * second unbind throws.
 */
package info.done.nios4.moduli.cart;

import android.view.View;
import android.widget.TextView;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CartSummaryActivity_ViewBinding implements Unbinder {
	private CartSummaryActivity target;

	/**
	 * The clickable views are kept so unbind can remove their listeners.
	 */
	private View viewCartDelete;
	private View viewCartConfirm;
	private View viewClose;

	@UiThread
	public CartSummaryActivity_ViewBinding(CartSummaryActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CartSummaryActivity_ViewBinding(final CartSummaryActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView fails when the id is not found, and the description string names the
		// field or method in the error.
		target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
		target.listEmpty = Utils.findRequiredView(source, R.id.list_empty, "field 'listEmpty'");
		target.cartBadge = Utils.findRequiredViewAsType(source, R.id.cart_badge, "field 'cartBadge'", TextView.class);
		// cart_confirm is both a field and a click target, so it is looked up once, then cast and
		// given a listener.
		view = Utils.findRequiredView(source, R.id.cart_confirm, "field 'buttonConfirm' and method 'confirmCart'");
		target.buttonConfirm = Utils.castView(view, R.id.cart_confirm, "field 'buttonConfirm'", TextView.class);
		viewCartConfirm = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.confirmCart(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.cart_delete, "method 'deleteCart'");
		viewCartDelete = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.deleteCart();
			}
		});
		view = Utils.findRequiredView(source, R.id.close, "method 'close'");
		viewClose = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.close();
			}
		});
	}

	@Override
	public void unbind() {
		CartSummaryActivity target = this.target;
		// The target is cleared first, so calling unbind again throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.list = null;
		target.listEmpty = null;
		target.cartBadge = null;
		target.buttonConfirm = null;

		viewCartConfirm.setOnClickListener(null);
		viewCartConfirm = null;
		viewCartDelete.setOnClickListener(null);
		viewCartDelete = null;
		viewClose.setOnClickListener(null);
		viewClose = null;
	}
}
