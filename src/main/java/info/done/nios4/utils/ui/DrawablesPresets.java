package info.done.nios4.utils.ui;

import android.content.Context;

// TODO skeleton (issue 8)
public class DrawablesPresets {

	public static int getHomeArtResource(Context context, int preset) {
		throw new UnsupportedOperationException();
	}

	public static int getMenuIconResource(Context context, int preset, boolean forHome) {
		throw new UnsupportedOperationException();
	}
}
