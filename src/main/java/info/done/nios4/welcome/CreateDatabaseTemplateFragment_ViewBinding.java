/*
 * Sends clicks on R.id.template_web and R.id.template_browse to CreateDatabaseTemplateFragment's
 * templateWeb and templateBrowse methods, and detaches both listeners in unbind. The fragment has
 * no bound view fields, so only the two listeners are managed.
 */
package info.done.nios4.welcome;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseTemplateFragment_ViewBinding implements Unbinder {
  private CreateDatabaseTemplateFragment target;

  private View templateWebView;

  private View templateBrowseView;

  public CreateDatabaseTemplateFragment_ViewBinding(final CreateDatabaseTemplateFragment target,
      View source) {
    // Kept only to dispatch clicks and to let unbind detect a repeated call.
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, naming the quoted method.
    view = Utils.findRequiredView(source, R.id.template_web, "method 'templateWeb'");
    templateWebView = view;
    // Debouncing ignores a click that follows another too closely, so one double tap does not call
    // templateWeb twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.templateWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.template_browse, "method 'templateBrowse'");
    templateBrowseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.templateBrowse();
      }
    });
  }

  @Override
  public void unbind() {
    // There are no fragment fields to reset, so target is checked and cleared directly; a second
    // unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    templateWebView.setOnClickListener(null);
    templateWebView = null;
    templateBrowseView.setOnClickListener(null);
    templateBrowseView = null;
  }
}
