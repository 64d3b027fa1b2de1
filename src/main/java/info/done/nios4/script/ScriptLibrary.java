package info.done.nios4.script;

import android.support.v4.app.FragmentManager;

import info.done.nios4.utils.ui.ProgressOverlayUtil;

// TODO skeleton (issue 7)
public class ScriptLibrary {

	public static class Program {

		public interface Implementation {
			FragmentManager getOwnFragmentManager();

			ProgressOverlayUtil getProgressOverlay();
		}
	}
}
