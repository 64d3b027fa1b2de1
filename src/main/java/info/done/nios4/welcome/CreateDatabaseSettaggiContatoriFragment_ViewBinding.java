/*
 * Connects CreateDatabaseSettaggiContatoriFragment to its inflated layout by filling mainScroll
 * and sending clicks on R.id.proceed to proceed(). unbind undoes both.
 */
package info.done.nios4.welcome;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiContatoriFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiContatoriFragment target;

  private View proceedView;

  public CreateDatabaseSettaggiContatoriFragment_ViewBinding(
      final CreateDatabaseSettaggiContatoriFragment target, View source) {
    // Kept so that unbind can reset the fragment's field and detect a repeated unbind.
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field or method
    // in the message.
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'mainScroll'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    proceedView = view;
    // The debouncing listener drops a click that arrives right after another, so a double tap does
    // not run proceed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseSettaggiContatoriFragment target = this.target;
    // Nulling target first makes any later call fail here instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainScroll = null;

    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
