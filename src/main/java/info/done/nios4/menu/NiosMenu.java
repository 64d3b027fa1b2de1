/*
 * Collects NiosMenuItem entries through chained addItem calls and shows them in a ListPopupWindow
 * under an anchor. Each row shows its label and, when an icon is set, a 32dp icon at its start. A
 * click dismisses the popup first, then runs the item's action if it has one.
 */
package info.done.nios4.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of labelled items with icons; a click closes the list and runs the item's action.
 */
public class NiosMenu {
	private final List<NiosMenuItem> items = new ArrayList<>();

	public static NiosMenu create() {
		return new NiosMenu();
	}

	public NiosMenu addItem(NiosMenuItem item) {
		items.add(item);
		return this;
	}

	/**
	 * widthDp is converted with the display density, e.g. 240 at density 2 gives 480 pixels.
	 */
	public void showAsPopup(Activity activity, View anchor, float widthDp, boolean modal) {
		final float density = activity.getResources().getDisplayMetrics().density;
		final ListPopupWindow popup = new ListPopupWindow(activity);
		popup.setAdapter(new ArrayAdapter<NiosMenuItem>(activity, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				NiosMenuItem item = items.get(position);
				view.setText(item.label);
				// An icon of 0 means none; setCompoundDrawables needs explicit bounds, and passing
				// null clears the icon of a reused row view.
				Drawable icon = item.icon != 0 ? ContextCompat.getDrawable(activity, item.icon) : null;
				if (icon != null)
					icon.setBounds(0, 0, Math.round(32 * density), Math.round(32 * density));
				view.setCompoundDrawables(icon, null, null, null);
				view.setCompoundDrawablePadding(Math.round(8 * density));
				return view;
			}
		});
		popup.setAnchorView(anchor);
		popup.setWidth(Math.round(widthDp * density));
		popup.setModal(modal);
		popup.setOnItemClickListener((parent, view, i, id) -> {
			popup.dismiss();
			NiosMenuItem item = items.get(i);
			if (item.click != null)
				item.click.onClick(i, item);
		});
		popup.show();
	}
}
