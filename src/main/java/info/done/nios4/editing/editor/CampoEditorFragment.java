/*
 * Base for the field editor dialogs: subclasses supply the editor's view and its value, and the
 * base frames that view above Cancel and, when editable, OK. The field and the editable flag come
 * from the arguments set by CampoEditorManager. OK writes the value into the field, hands the
 * field to the host activity's manager and closes. Cancel, like cancelling the dialog, closes
 * without touching the field.
 */
package info.done.nios4.editing.editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import info.done.nios4.R;
import info.done.syncone.SynconeCampo;

/**
 * The base of the field editors that CampoEditorManager opens in a dialog: the editor's own view
 * above Cancel and OK.
 */
public abstract class CampoEditorFragment extends DialogFragment {
	protected SynconeCampo campo;
	protected boolean editable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		campo = (SynconeCampo) getArguments().getSerializable("campo");
		// Editors opened without the flag count as editable.
		editable = getArguments().getBoolean("editable", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout frame = new LinearLayout(inflater.getContext());
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.addView(onCreateCampoEditorView(inflater, frame, savedInstanceState));
		LinearLayout buttons = new LinearLayout(inflater.getContext());
		buttons.addView(button(R.string.CANCEL, v -> clearCampoEditorValue()));
		// A read-only editor shows only Cancel, so its buttons can't confirm a value.
		if (editable)
			buttons.addView(button(R.string.OK, v -> confirmCampoEditorValue()));
		frame.addView(buttons);
		return frame;
	}

	private Button button(int text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		// Each button gets a fixed id chosen by its text.
		button.setId(text == R.string.OK ? R.id.editor_ok : R.id.editor_cancel);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The keyboard is shown on start unless a subclass returns false, and only when the
		// fragment is shown as a dialog.
		if (requiresKeyboardOnStart() && getDialog() != null)
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		clearCampoEditorValue();
	}

	protected abstract View onCreateCampoEditorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract Object getCampoEditorValue();

	protected boolean requiresKeyboardOnStart() {
		return true;
	}

	/**
	 * Puts the editor's value into the field, hands it to the manager and closes.
	 */
	protected void confirmCampoEditorValue() {
		campo.setObj(getCampoEditorValue());
		// The field always takes the value, but only a host that implements
		// CampoEditorManager.Host passes it on to a listener.
		if (getActivity() instanceof CampoEditorManager.Host)
			((CampoEditorManager.Host) getActivity()).getEditor().onConfirmed(campo);
		dismissAllowingStateLoss();
	}

	/**
	 * Closes without touching the field.
	 */
	protected void clearCampoEditorValue() {
		// Dismissing needs a fragment manager; a fragment no longer attached to one is left alone.
		if (getFragmentManager() != null)
			dismissAllowingStateLoss();
	}

	protected void confirmAndGoOn() {
		confirmCampoEditorValue();
	}
}
