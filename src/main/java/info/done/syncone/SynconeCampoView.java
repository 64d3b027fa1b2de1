package info.done.syncone;

import java.text.DateFormat;

public class SynconeCampoView {

	public enum CampoMode {
		SHORT(DateFormat.SHORT), MEDIUM(DateFormat.MEDIUM), LONG(DateFormat.LONG);

		final int style;

		CampoMode(int style) {
			this.style = style;
		}
	}

	public static DateFormat dateAndTimeFormatForMode(CampoMode mode, boolean date, boolean time) {
		if (date && time)
			return DateFormat.getDateTimeInstance(mode.style, DateFormat.SHORT);
		if (time)
			return DateFormat.getTimeInstance(DateFormat.SHORT);
		return DateFormat.getDateInstance(mode.style);
	}
}
