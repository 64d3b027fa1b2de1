/*
 * Asks for a database label, checks it, and hands it back to the host activity. The arguments
 * choose cloud or local wording, pre-fill the field, and carry the seed and a suspended-purchase
 * flag. The keyboard opens on start, and the IME Go, Done and Send actions work like the proceed
 * button. proceed rejects a blank label and any label that matches an existing database ignoring
 * case. It then asks PurchaseUtils for a further duplicate check, and only if that says proceed
 * does it pass the label to CreateDatabaseActivity or PurchaseCloudBaseActivity.
 */
package info.done.nios4.welcome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.purchase.PurchaseCloudBaseActivity;
import info.done.nios4.purchase.PurchaseUtils;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class CreateDatabaseNameFragment extends TransparentFragment {

	TextView title;
	TextView message;
	EditText name;

	private Unbinder unbinder;

	/**
	 * The shorter forms default the initial label to "" and suspendedPurchase to false.
	 */
	public static CreateDatabaseNameFragment newInstance(String seed, boolean forCloud) {
		return newInstance(seed, forCloud, "");
	}

	public static CreateDatabaseNameFragment newInstance(String seed, boolean forCloud, String initialLabel) {
		return newInstance(seed, forCloud, initialLabel, false);
	}

	/**
	 * seed may be null; proceed passes it to the PurchaseUtils duplicate check.
	 */
	public static CreateDatabaseNameFragment newInstance(String seed, boolean forCloud, String initialLabel, boolean suspendedPurchase) {
		CreateDatabaseNameFragment f = new CreateDatabaseNameFragment();
		Bundle args = new Bundle();
		args.putString("seed", seed);
		args.putBoolean("forCloud", forCloud);
		args.putString("initialLabel", initialLabel);
		args.putBoolean("suspendedPurchase", suspendedPurchase);
		f.setArguments(args);
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_database_name, container, false);
		unbinder = ButterKnife.bind(this, view);
		boolean forCloud = getArguments().getBoolean("forCloud");
		this.title.setText(forCloud ? R.string.NEW_CLOUD_SISTEMA : R.string.NEW_LOCAL_SISTEMA);
		this.message.setText(forCloud ? R.string.CREATE_DATABASE_CLOUD_LABEL_MESSAGE : R.string.CREATE_DATABASE_LABEL_MESSAGE);
		// The pre-filled text is fully selected, so typing replaces it.
		if (getArguments() != null) {
			name.setText(getArguments().getString("initialLabel", ""));
			name.selectAll();
		}
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the action so the IME does not handle it again; any
				// other action falls through to the default behaviour.
				if (actionId == EditorInfo.IME_ACTION_GO ||
						actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_SEND) {
					hideSoftKeyboard();
					proceed();
					return true;
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		name.requestFocus();
		if (getActivity() != null) {
			// SHOW_FORCED opens the keyboard without waiting for the user to tap the field.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.showSoftInput(name, InputMethodManager.SHOW_FORCED);
		}
		if (getActivity() != null)
			((App) getActivity().getApplication()).analyticsSendScreen("Crea database: nome");
	}

	void proceed() {
		final Activity activity = getActivity();
		// The label is trimmed before every check; for example, "  Shop " is checked and passed on
		// as "Shop".
		final String newDatabaseLabel = this.name.getText().toString().trim();
		if (StringUtils.isBlank(newDatabaseLabel)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.INVALID_DATA);
			builder.setPositiveButton(R.string.OK, null);
			builder.show();
			return;
		}
		Collection<Database> all = DatabaseManager.getDatabases(activity).values();
		// Local duplicate check: "shop" is rejected when "Shop" already exists, because the
		// comparison ignores case.
		for (Database database : all) {
			if (database.label.equalsIgnoreCase(newDatabaseLabel)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.CREATE_DATABASE_LABEL_EXISTS);
				builder.setPositiveButton(R.string.OK, null);
				builder.show();
				return;
			}
		}
		// Only onProceed moves on to the host; onDuplicate shows the same label-exists message as
		// the local check.
		PurchaseUtils.checkDatabaseLabelDuplicate(activity, newDatabaseLabel, getArguments().getString("seed"), new PurchaseUtils.DatabaseLabelDuplicate() {
			@Override
			public void onProceed() {
				proceedWithoutChecks(newDatabaseLabel);
			}

			@Override
			public void onDuplicate() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.CREATE_DATABASE_LABEL_EXISTS);
				builder.setPositiveButton(R.string.OK, null);
				builder.show();
			}
		});
	}

	private void proceedWithoutChecks(String newDatabaseLabel) {
		final FragmentActivity activity = getActivity();
		this.hideSoftKeyboard();
		// Routes the label by host type, and suspendedPurchase picks which
		// PurchaseCloudBaseActivity method receives it; any other host gets nothing.
		if (activity instanceof CreateDatabaseActivity) {
			((CreateDatabaseActivity) activity).choseLabel(newDatabaseLabel);
		} else if (activity instanceof PurchaseCloudBaseActivity) {
			if (getArguments().getBoolean("suspendedPurchase"))
				((PurchaseCloudBaseActivity) activity).choseLabelForSuspendedPurchase(newDatabaseLabel);
			else
				((PurchaseCloudBaseActivity) activity).choseLabel(newDatabaseLabel);
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}
}
