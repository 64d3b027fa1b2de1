/*
 * Binds the web-view terms dialog: it assigns the fragment's webView field and sends clicks on the
 * close view to close(). unbind clears that field and the listener, and it throws if called a
 * second time.
 */
package info.done.nios4.welcome;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseCloudTermsWebViewDialogFragment_ViewBinding implements Unbinder {
	private CreateDatabaseCloudTermsWebViewDialogFragment target;

	private View view2131361831;

	@UiThread
	public CreateDatabaseCloudTermsWebViewDialogFragment_ViewBinding(
			final CreateDatabaseCloudTermsWebViewDialogFragment target, View source) {
		this.target = target;

		View view;
		// Binding fails unless the web_view id exists and is a WebView.
		target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
		view = Utils.findRequiredView(source, R.id.close, "method 'close'");
		view2131361831 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.close();
			}
		});
	}

	@Override
	public void unbind() {
		// The local copy lets the field be nulled first while the fragment's webView reference is
		// still cleared afterwards.
		CreateDatabaseCloudTermsWebViewDialogFragment target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.webView = null;

		view2131361831.setOnClickListener(null);
		view2131361831 = null;
	}
}
