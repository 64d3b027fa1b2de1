/*
 * Ties CreateDatabaseSettaggiInfoFragment to its layout by filling mainScroll and sending
 * R.id.proceed clicks to proceed(). unbind reverses both.
 */
package info.done.nios4.welcome;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiInfoFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiInfoFragment target;

  private View proceedView;

  public CreateDatabaseSettaggiInfoFragment_ViewBinding(
      final CreateDatabaseSettaggiInfoFragment target, View source) {
    // Kept so that unbind can reset the fragment's field and catch a repeated unbind.
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such id, naming the quoted field or method.
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'mainScroll'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    proceedView = view;
    // Clicks are debounced, so rapid repeats do not start overlapping saves through proceed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseSettaggiInfoFragment target = this.target;
    // A repeat unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScroll = null;

    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
