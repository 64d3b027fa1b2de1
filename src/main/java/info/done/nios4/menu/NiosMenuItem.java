package info.done.nios4.menu;

// TODO skeleton (issue 9)
public class NiosMenuItem {

	public interface ClickListener {
		void onClick(int index, NiosMenuItem item);
	}

	public NiosMenuItem label(String label) {
		return this;
	}

	public NiosMenuItem icon(int icon) {
		return this;
	}

	public NiosMenuItem click(ClickListener listener) {
		return this;
	}
}
