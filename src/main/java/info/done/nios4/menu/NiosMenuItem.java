package info.done.nios4.menu;

/**
 * An item of a NiosMenu: a label, an icon and what a click does.
 */
public class NiosMenuItem {
	String label;
	int icon;
	ClickListener click;

	public interface ClickListener {
		void onClick(int index, NiosMenuItem item);
	}

	public NiosMenuItem label(String label) {
		this.label = label;
		return this;
	}

	public NiosMenuItem icon(int icon) {
		this.icon = icon;
		return this;
	}

	public NiosMenuItem click(ClickListener listener) {
		this.click = listener;
		return this;
	}
}
