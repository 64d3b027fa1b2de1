package info.done.nios4.editing;

/**
 * A fragment whose edits are saved on request.
 */
public interface FragmentSaveableWithChanges {

	boolean hasChanges();

	void save(SaveCallback callback);

	interface SaveCallback {
		void onSaved();
	}
}
