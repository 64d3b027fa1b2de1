package info.done.nios4.editing.editor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import info.done.syncone.SynconeCampo;

/**
 * Opens the editor that fits a field's type in a dialog over the activity. The editor keeps the
 * field in its arguments, so it survives recreation; a confirmed field goes to the listener.
 */
public class CampoEditorManager {
	private static final String TAG = "campo_editor";

	public interface Host {
		CampoEditorManager getEditor();
	}

	public interface Listener {
		void onCampoEditorConfirmed(SynconeCampo campo);
	}

	private final FragmentActivity activity;
	private Listener listener;

	public CampoEditorManager(FragmentActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * @return false when no editor fits the field's type.
	 */
	public boolean edit(SynconeCampo campo, boolean editable) {
		CampoEditorFragment editor;
		if (campo.type == SynconeCampo.TYPE_IMAGE)
			editor = new CampoEditorImmagineFragment();
		else if (campo.type == SynconeCampo.TYPE_USER)
			editor = new CampoEditorElencoUtentiFragment();
		else
			return false;
		Bundle args = new Bundle();
		args.putSerializable("campo", campo);
		args.putBoolean("editable", editable);
		editor.setArguments(args);
		editor.show(activity.getSupportFragmentManager(), TAG);
		return true;
	}

	void onConfirmed(SynconeCampo campo) {
		if (listener != null)
			listener.onCampoEditorConfirmed(campo);
	}
}
