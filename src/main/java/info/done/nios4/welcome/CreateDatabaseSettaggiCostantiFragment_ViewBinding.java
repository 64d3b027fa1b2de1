/*
 * Binds CreateDatabaseSettaggiCostantiFragment's layout by setting mainScroll and forwarding
 * clicks on R.id.proceed to proceed(). unbind clears the field and the listener.
 */
package info.done.nios4.welcome;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiCostantiFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiCostantiFragment target;

  private View proceedView;

  public CreateDatabaseSettaggiCostantiFragment_ViewBinding(
      final CreateDatabaseSettaggiCostantiFragment target, View source) {
    // Stored so that unbind can null the fragment's view field and reject a second unbind.
    this.target = target;

    View view;
    // findRequiredView throws, with the quoted field or method in the message, if the layout lacks
    // the id.
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'mainScroll'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    proceedView = view;
    // The debouncing listener ignores a click that arrives too soon after another, so proceed is
    // not run twice by a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseSettaggiCostantiFragment target = this.target;
    // target is already null after the first unbind, so a repeat fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScroll = null;

    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
