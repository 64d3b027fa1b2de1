/*
 * First step of database creation: it offers a web template or a template file and hands the
 * choice to the CreateDatabaseActivity that hosts it, reporting the screen to analytics each time
 * it starts.
 */
package info.done.nios4.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;

/**
 * First step of the database creation: a template from the web list or from a file.
 */
public class CreateDatabaseTemplateFragment extends TransparentFragment {

	private Unbinder unbinder;

	public static CreateDatabaseTemplateFragment newInstance() {
		return new CreateDatabaseTemplateFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_database_template, container, false);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		((App) requireActivity().getApplication()).analyticsSendScreen("Crea database: template");
	}

	/**
	 * The host must be a CreateDatabaseActivity; any other host makes the cast throw.
	 */
	void templateWeb() {
		((CreateDatabaseActivity) requireActivity()).selectTemplateWeb();
	}

	void templateBrowse() {
		((CreateDatabaseActivity) requireActivity()).selectTemplateBrowse();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the bindings made in onCreateView.
		unbinder.unbind();
	}
}
