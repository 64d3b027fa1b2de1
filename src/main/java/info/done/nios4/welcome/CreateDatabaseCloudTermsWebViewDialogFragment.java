package info.done.nios4.welcome;

import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

// TODO skeleton (issue 10)
public class CreateDatabaseCloudTermsWebViewDialogFragment extends DialogFragment {
	WebView webView;

	public static CreateDatabaseCloudTermsWebViewDialogFragment newInstance() {
		return new CreateDatabaseCloudTermsWebViewDialogFragment();
	}

	void close() {
		dismiss();
	}
}
