package info.done.nios4.editing.dettaglio;

import android.support.v4.app.Fragment;

import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;

import java.util.Map;

// TODO skeleton (issue 5)
public class DettaglioFragment extends Fragment implements FragmentSaveableWithChanges {

	public interface Owner extends CampoEditorManager.Host {
		void onDettaglioTitle(String title);

		void onDettaglioDeleted();

		ProgressOverlayUtil getProgressOverlay();
	}

	public static DettaglioFragment newInstanceForEditing(String table, String gguid) {
		throw new UnsupportedOperationException();
	}

	public static DettaglioFragment newInstanceForNew(String table, Map<String, Object> values, String unused) {
		throw new UnsupportedOperationException();
	}

	public void setTabsVisibility(boolean visible) {
	}

	public void setPanelContentListScrollable(boolean scrollable) {
	}

	public void setToolbarBottomVisibility(boolean visible) {
	}

	public void setForceSchemesPhone(boolean force) {
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public void save(SaveCallback callback) {
	}
}
