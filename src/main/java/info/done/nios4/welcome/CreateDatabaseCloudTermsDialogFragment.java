/*
 * A cancelable dialog about the cloud terms. One action opens the full terms in a web-view dialog;
 * the other records acceptance in the host purchase activity and closes the dialog. Its clicks are
 * wired when the layout is bound in onCreateView and released in onDestroyView.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.purchase.PurchaseCloudBaseActivity;

public class CreateDatabaseCloudTermsDialogFragment extends DialogFragment {

	private Unbinder unbinder;

	public static CreateDatabaseCloudTermsDialogFragment newInstance() {
		return new CreateDatabaseCloudTermsDialogFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_create_database_cloud_terms, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	void showTerms() {
		CreateDatabaseCloudTermsWebViewDialogFragment f = CreateDatabaseCloudTermsWebViewDialogFragment.newInstance();
		// The web-view dialog is shown through the activity's fragment manager, not this dialog's
		// child manager.
		f.show(requireActivity().getSupportFragmentManager(), null);
	}

	/**
	 * The host must be a PurchaseCloudBaseActivity, because any other host fails the cast;
	 * acceptance is recorded before the dialog dismisses.
	 */
	void accept() {
		((PurchaseCloudBaseActivity) requireActivity()).acceptCloudTerms();
		dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}
}
