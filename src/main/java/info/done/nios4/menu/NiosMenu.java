package info.done.nios4.menu;

import android.app.Activity;
import android.view.View;

// TODO skeleton (issue 9)
public class NiosMenu {

	public static NiosMenu create() {
		return new NiosMenu();
	}

	public NiosMenu addItem(NiosMenuItem item) {
		throw new UnsupportedOperationException();
	}

	public void showAsPopup(Activity activity, View anchor, float widthDp, boolean anchorToBottom) {
		throw new UnsupportedOperationException();
	}
}
