/*
 * A dialog that loads the cloud terms page named in config_cloud_terms_url into a WebView; close
 * dismisses it.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;

/**
 * The cloud terms page at config_cloud_terms_url.
 */
public class CreateDatabaseCloudTermsWebViewDialogFragment extends DialogFragment {
	WebView webView;

	private Unbinder unbinder;

	public static CreateDatabaseCloudTermsWebViewDialogFragment newInstance() {
		return new CreateDatabaseCloudTermsWebViewDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_create_database_cloud_terms_webview, container, false);
		// Binding runs before loadUrl, which goes through the webView field; the Unbinder is kept
		// for onDestroyView.
		unbinder = ButterKnife.bind(this, view);
		webView.loadUrl(getString(R.string.config_cloud_terms_url));
		return view;
	}

	void close() {
		dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bindings made in onCreateView, since the view is rebuilt on its next show.
		unbinder.unbind();
	}
}
