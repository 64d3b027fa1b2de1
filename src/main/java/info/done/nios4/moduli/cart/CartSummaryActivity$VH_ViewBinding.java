/*
 * Looks up the views of one cart summary row inside the given item view and assigns them to the
 * holder's fields, then sets them all back to null on unbind. Three of them, the actions wrapper
 * and the remove and detail actions, are found without a type check. The rest are cast to TextView
 * or ImageView. A second unbind throws IllegalStateException.
 */
package info.done.nios4.moduli.cart;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds the nine views of a cart summary row. ButterKnife finds this class by the name of
 * CartSummaryActivity.VH. Every view is required.
 */
public class CartSummaryActivity$VH_ViewBinding implements Unbinder {
  private CartSummaryActivity.VH target;

  @UiThread
  public CartSummaryActivity$VH_ViewBinding(CartSummaryActivity.VH target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from the row layout or the view has
    // another class, so the layout and the holder must change together; the string names the field
    // in that error.
    target.variante = Utils.findRequiredViewAsType(source, R.id.variante, "field 'variante'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.immagine = Utils.findRequiredViewAsType(source, R.id.immagine, "field 'immagine'", ImageView.class);
    target.actionsWrapper = Utils.findRequiredView(source, R.id.actions_wrapper, "field 'actionsWrapper'");
    target.actionQ = Utils.findRequiredViewAsType(source, R.id.action_q, "field 'actionQ'", TextView.class);
    // findRequiredView only looks the view up, with no cast, so any View type satisfies it.
    target.actionRemove = Utils.findRequiredView(source, R.id.action_remove, "field 'actionRemove'");
    target.actionDettaglio = Utils.findRequiredView(source, R.id.action_dettaglio, "field 'actionDettaglio'");
  }

  @Override
  public void unbind() {
    CartSummaryActivity.VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind fails fast at the check above.
    this.target = null;

    target.variante = null;
    target.title = null;
    target.subtitle = null;
    target.value = null;
    target.immagine = null;
    target.actionsWrapper = null;
    target.actionQ = null;
    target.actionRemove = null;
    target.actionDettaglio = null;
  }
}
