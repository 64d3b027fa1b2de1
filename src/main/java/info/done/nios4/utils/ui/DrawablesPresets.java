package info.done.nios4.utils.ui;

import android.content.Context;

import info.done.nios4.R;

/**
 * The preset pictures a database's settings name by number: drawables home_art_N and
 * menu_icon_N, falling back to the first one.
 */
public class DrawablesPresets {

	/**
	 * 0 (no art) for a preset of 0 or less.
	 */
	public static int getHomeArtResource(Context context, int preset) {
		return preset > 0 ? find(context, "home_art_" + preset, R.drawable.home_art_1) : 0;
	}

	public static int getMenuIconResource(Context context, int preset, boolean forHome) {
		return find(context, "menu_icon_" + preset, R.drawable.menu_icon_1);
	}

	private static int find(Context context, String name, int fallback) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id != 0 ? id : fallback;
	}
}
