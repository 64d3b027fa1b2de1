/*
 * Finds the fragment's two wrapper views in the given root view and stores them in its fields,
 * then sets them back to null on unbind. The constructor must run before unbind.
 */
package info.done.nios4.moduli;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.done.nios4.R;

/**
 * Binds presentation_wrapper and tips_wrapper. Both views are required.
 */
public class ModuloHomeFragment_ViewBinding implements Unbinder {
  private ModuloHomeFragment target;

  @UiThread
  public ModuloHomeFragment_ViewBinding(ModuloHomeFragment target, View source) {
    this.target = target;

    target.presentationWrapper = Utils.findRequiredViewAsType(source, R.id.presentation_wrapper, "field 'presentationWrapper'", ViewGroup.class);
    target.tipsWrapper = Utils.findRequiredViewAsType(source, R.id.tips_wrapper, "field 'tipsWrapper'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ModuloHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any second unbind fails at the check above
    // instead of clearing twice.
    this.target = null;

    target.presentationWrapper = null;
    target.tipsWrapper = null;
  }
}
