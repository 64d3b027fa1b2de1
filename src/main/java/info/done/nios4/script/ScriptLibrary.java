package info.done.nios4.script;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import info.done.nios4.utils.ui.ProgressOverlayUtil;

/**
 * What a script run needs from the screen that starts it.
 */
public class ScriptLibrary {

	public static class Program {

		public interface Implementation {
			Context getContext();

			FragmentManager getOwnFragmentManager();

			ProgressOverlayUtil getProgressOverlay();
		}
	}
}
