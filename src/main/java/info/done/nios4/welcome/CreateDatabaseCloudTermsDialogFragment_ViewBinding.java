/*
 * Binds the layout of CreateDatabaseCloudTermsDialogFragment. Clicks on the tip view call
 * showTerms and clicks on the accept button call accept, both through debouncing listeners that
 * drop rapid repeat taps. The views are kept only so that unbind can detach their listeners.
 */
package info.done.nios4.welcome;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseCloudTermsDialogFragment_ViewBinding implements Unbinder {
	private CreateDatabaseCloudTermsDialogFragment target;

	private View view2131361892;

	private View view2131361800;

	@UiThread
	public CreateDatabaseCloudTermsDialogFragment_ViewBinding(final CreateDatabaseCloudTermsDialogFragment target,
			View source) {
		this.target = target;

		View view;
		// findRequiredView throws, naming the method, if the id is missing from the layout.
		view = Utils.findRequiredView(source, R.id.tip, "method 'showTerms'");
		view2131361892 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.showTerms();
			}
		});
		view = Utils.findRequiredView(source, R.id.accept_button, "method 'accept'");
		view2131361800 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.accept();
			}
		});
	}

	@Override
	public void unbind() {
		// unbind works only once; a second call throws IllegalStateException.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		target = null;

		view2131361892.setOnClickListener(null);
		view2131361892 = null;
		view2131361800.setOnClickListener(null);
		view2131361800 = null;
	}
}
