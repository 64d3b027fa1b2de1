package info.done.nios4.settaggi;

import android.support.v4.app.Fragment;

import info.done.nios4.editing.FragmentSaveableWithChanges;

// TODO skeleton (issue 4)
public class CostantiEditorFragment extends Fragment implements FragmentSaveableWithChanges {

	public static CostantiEditorFragment newInstance() {
		return new CostantiEditorFragment();
	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public void save(SaveCallback callback) {
		callback.onSaved();
	}
}
