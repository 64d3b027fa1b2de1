/*
 * Binds the layout of CreateDatabaseNameFragment. It fills the title, message and name fields with
 * their views, each checked by type, and sends clicks on the proceed view to proceed() through a
 * debouncing listener. unbind nulls those fields and the listener, so the fragment must not use
 * them after onDestroyView. A second call to unbind throws IllegalStateException.
 */
package info.done.nios4.welcome;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseNameFragment_ViewBinding implements Unbinder {
	private CreateDatabaseNameFragment target;

	private View view2131361925;

	@UiThread
	public CreateDatabaseNameFragment_ViewBinding(final CreateDatabaseNameFragment target, View source) {
		this.target = target;

		View view;
		target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
		target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
		target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
		// Binding fails if the proceed id is missing; the view is kept so that unbind can remove
		// its listener.
		view = Utils.findRequiredView(source, R.id.proceed, "method 'proceed'");
		view2131361925 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.proceed();
			}
		});
	}

	@Override
	public void unbind() {
		CreateDatabaseNameFragment target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.title = null;
		target.message = null;
		target.name = null;

		view2131361925.setOnClickListener(null);
		view2131361925 = null;
	}
}
