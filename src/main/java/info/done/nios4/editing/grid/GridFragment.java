package info.done.nios4.editing.grid;

import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;

/**
 * Only the owner interface of the grid is part of this app.
 */
public class GridFragment {

	public interface Owner {
		CampoEditorManager getEditor();

		ProgressOverlayUtil getProgressOverlay();
	}
}
