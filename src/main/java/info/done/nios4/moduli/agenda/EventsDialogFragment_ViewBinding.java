/*
 * Binds the agenda dialog's views to its package-visible fields by resource id and routes taps on
 * the new_insertion view to newInsertion. Every lookup is required, so a layout missing any of
 * these ids fails at bind time. unbind reverses all of it and may be called only once.
 */
package info.done.nios4.moduli.agenda;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class EventsDialogFragment_ViewBinding implements Unbinder {
  private EventsDialogFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View view2131296562;

  @UiThread
  public EventsDialogFragment_ViewBinding(final EventsDialogFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.listEmpty = Utils.findRequiredView(source, R.id.list_empty, "field 'listEmpty'");
    target.toolbarBottom = Utils.findRequiredView(source, R.id.toolbar_bottom, "field 'toolbarBottom'");
    // The same view serves as newInsertionButton and as the click source; castView then checks
    // that it is a TextView.
    view = Utils.findRequiredView(source, R.id.new_insertion, "field 'newInsertionButton' and method 'newInsertion'");
    target.newInsertionButton = Utils.castView(view, R.id.new_insertion, "field 'newInsertionButton'", TextView.class);
    view2131296562 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap does not start two new-entry screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newInsertion();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventsDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.list = null;
    target.listEmpty = null;
    target.toolbarBottom = null;
    target.newInsertionButton = null;

    // Removing the listener drops its reference to the fragment.
    view2131296562.setOnClickListener(null);
    view2131296562 = null;
  }
}
