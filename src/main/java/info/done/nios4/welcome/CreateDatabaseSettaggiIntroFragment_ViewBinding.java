/*
 * Binds CreateDatabaseSettaggiIntroFragment's layout. It fills the scroll view and both tip views,
 * sends R.id.skip clicks to skip() and R.id.proceed clicks to proceed(), and undoes all of this in
 * unbind.
 */
package info.done.nios4.welcome;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseSettaggiIntroFragment_ViewBinding implements Unbinder {
  private CreateDatabaseSettaggiIntroFragment target;

  private View proceedView;

  private View skipView;

  public CreateDatabaseSettaggiIntroFragment_ViewBinding(
      final CreateDatabaseSettaggiIntroFragment target, View source) {
    // Stored so that unbind can null the fragment's view fields and detect a second unbind.
    this.target = target;

    View view;
    // Each findRequiredView call throws if the layout lacks the id, and the quoted text names the
    // missing field or method.
    target.mainScroll = Utils.findRequiredViewAsType(source, R.id.main_scroll, "field 'mainScroll'", ScrollView.class);
    target.tipInfo = Utils.findRequiredView(source, R.id.tip_info, "field 'tipInfo'");
    target.tipContatori = Utils.findRequiredView(source, R.id.tip_contatori, "field 'tipContatori'");
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    // The debouncing listener drops a click that comes right after another, so a double tap cannot
    // run skip twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
    proceedView = view;
    // Also debounced, so proceed cannot load a step twice from one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseSettaggiIntroFragment target = this.target;
    // After the first unbind target is null, so a repeat fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All three view fields are cleared, so the fragment keeps no views once its view is
    // destroyed.
    target.mainScroll = null;
    target.tipInfo = null;
    target.tipContatori = null;

    skipView.setOnClickListener(null);
    skipView = null;
    proceedView.setOnClickListener(null);
    proceedView = null;
  }
}
