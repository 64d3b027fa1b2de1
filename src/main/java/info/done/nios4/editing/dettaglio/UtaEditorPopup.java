/*
 * Shows a dropdown popup listing users, each with a checkbox icon, and lets the user toggle which
 * user ids are selected. The popup keeps no selection of its own: every read goes through
 * Listener.getCurrentUtaArray, and every toggle builds a new list, joins it with '|' and passes
 * both forms to onUtaValueChange before refreshing the rows. The second constructor adapts a
 * SynconeCampo whose value is a '|'-separated id string, so "3|7" becomes [3, 7] and back. The
 * positioning code reads the anchor, the side and the margin that show sets, so it only works
 * after show has run.
 */
package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUsersProvider.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UtaEditorPopup extends PopupWindow implements AdapterView.OnItemClickListener {

	private View contentView;
	private View anchor;
	private Listener listener;
	/**
	 * Row order follows this list, and each row's item id is the user's id rather than its
	 * position.
	 */
	private final List<User> users;
	private Adapter adapter;
	/**
	 * Ten dp in pixels, subtracted from the space Android reports below the anchor, so the
	 * measured list stops short of the screen edge.
	 */
	private int availableHeightMargin;
	/**
	 * When true, fixPosition moves the popup up so its bottom edge meets the anchor's top edge.
	 */
	private boolean anchorToBottom;

	public UtaEditorPopup(final Context context, final List<User> users, final Listener listener) {
		super(context);

		contentView = LayoutInflater.from(context).inflate(R.layout.popup_checkboxes_editor, null);
		setContentView(contentView);

		this.listener = listener;
		this.users = users;

		this.adapter = new Adapter();
		final ListView listView = contentView.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	public UtaEditorPopup(final Context context, final List<User> users, final SynconeCampo utaField) {
		this(context, users, new Listener() {

			@Override
			public List<Integer> getCurrentUtaArray() {
				List<Integer> list = new ArrayList<>();
				// StringUtils.split with a char drops empty tokens, so "|4||" yields just "4".
				String[] values = StringUtils.split(utaField.getObj().toString(), '|');
				for (String value : values) {
					// toInt returns 0 for text that is not a number, so with the check below
					// "5|x|-2|9" becomes [5, 9].
					int number = NumberUtils.toInt(value);
					if (number > 0) {
						list.add(number);
					}
				}
				return list;
			}

			@Override
			public void onUtaValueChange(List<Integer> valuesArray, String valuesString) {
				utaField.setObj(valuesString);
			}
		});
	}

	public void show(final View anchor, final boolean anchorToBottom, final float widthDp) {
		final DisplayMetrics metric = anchor.getContext().getResources().getDisplayMetrics();
		// The requested width is in dp and is converted to pixels for this display.
		setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, metric));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setOutsideTouchable(false);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.anchor = anchor;
		this.anchorToBottom = anchorToBottom;
		// The popup must be showing before resizeMeasuringList, because fixPosition moves it with
		// update.
		showAsDropDown(anchor);

		availableHeightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metric);
		resizeMeasuringList();
	}

	/**
	 * Drops ids of zero or below from any Listener, so such ids are never counted as selected or
	 * written back.
	 */
	private List<Integer> getUtaArray() {
		List<Integer> list = new ArrayList<>();
		for (Integer utaId : listener.getCurrentUtaArray()) {
			if (utaId > 0) {
				list.add(utaId);
			}
		}
		return list;
	}

	public boolean isUtaSelected(final User user) {
		return getUtaArray().contains(user.id);
	}

	public void addUtaSelection(final User user) {
		final List<Integer> utaArray = getUtaArray();
		// Ids of zero or below and ids already present are ignored, so the listener fires only on
		// a real change.
		if (user.id > 0 && !utaArray.contains(user.id)) {
			utaArray.add(user.id);
			listener.onUtaValueChange(utaArray, StringUtils.join(utaArray, '|'));
			adapter.notifyDataSetChanged();
		}
	}

	public void removeUtaSelection(final User user) {
		final List<Integer> utaArray = getUtaArray();
		// removeAll drops every copy of the id; if the id was absent, nothing is reported or
		// redrawn.
		if (utaArray.removeAll(Collections.singleton(user.id))) {
			listener.onUtaValueChange(utaArray, StringUtils.join(utaArray, '|'));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final User checkbox = adapter.getItem(position);
		// Each tap flips the tapped user between selected and not selected.
		if (isUtaSelected(checkbox)) {
			removeUtaSelection(checkbox);
		} else {
			addUtaSelection(checkbox);
		}
	}

	private void resizeMeasuringList() {
		// From API 24 the popup is measured and moved at once; on older versions only the posted
		// checkPosition can move it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fixPosition();
		}
		// ricontrollo la posizione dopo che la view è stata disposta
		contentView.post(() -> checkPosition());
	}

	private void fixPosition() {
		// misuro la view limitandone l'altezza a quella disponibile
		contentView.measure(
				View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(getMaxAvailableHeight(anchor) - availableHeightMargin, View.MeasureSpec.AT_MOST));
		// poi ridimensiono e riposiziono usando l'update
		final int width = contentView.getMeasuredWidth();
		final int height = contentView.getMeasuredHeight();
		// With anchorToBottom, an anchor 48 px tall and a popup 300 px tall give a y offset of
		// -348 from the anchor's bottom, so the popup ends at the anchor's top.
		final int anchorHeight = anchorToBottom ? -anchor.getHeight() - height : 0;
		update(anchor, 0, anchorHeight, width, height);
	}

	private void checkPosition() {
		// se il popup è finito sotto l'anchor lo riposiziono sopra
		if (anchorToBottom) {
			int[] contentPosition = new int[2];
			int[] anchorPosition = new int[2];
			contentView.getLocationOnScreen(contentPosition);
			anchor.getLocationOnScreen(anchorPosition);
			// A content top lower on screen than the anchor top means the popup opened downward,
			// so it is measured and moved up.
			if (contentPosition[1] > anchorPosition[1]) {
				fixPosition();
			}
		}
	}

	public interface Listener {
		List<Integer> getCurrentUtaArray();
		void onUtaValueChange(List<Integer> valuesArray, String valuesString);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public User getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return users.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkboxes_editor_item, parent, false);
			}

			final User checkbox = getItem(position);

			TextView textView = convertView.findViewById(R.id.label);
			textView.setText(checkbox.getLabel());

			ImageView imageView = convertView.findViewById(R.id.icon);
			// Selection is checked again through the listener on each redraw, which is why every
			// change calls notifyDataSetChanged.
			imageView.setImageResource(isUtaSelected(checkbox) ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);

			return convertView;
		}
	}
}
