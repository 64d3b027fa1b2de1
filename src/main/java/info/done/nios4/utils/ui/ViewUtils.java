/*
 * Shows or hides a view; hidden means GONE, so it takes no layout space.
 */
package info.done.nios4.utils.ui;

import android.view.View;

public class ViewUtils {

	public static void setVisibility(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
