/*
 * Controls a progress overlay view: show makes it visible with a message and an indeterminate bar,
 * setProgressPercent switches the bar to a 0 to 100 scale, hide removes it, and unbind drops the
 * view references.
 */
package info.done.nios4.utils.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.done.nios4.R;

/**
 * Drives the progress_overlay view: a message and a bar, over the screen while work runs.
 */
public class ProgressOverlayUtil {
	private View overlay;
	private TextView message;
	private ProgressBar progressBar;

	public ProgressOverlayUtil(Activity activity, View overlay) {
		this.overlay = overlay;
		message = overlay.findViewById(R.id.progress_message);
		progressBar = overlay.findViewById(R.id.progress_bar);
	}

	public void show(String text) {
		// Every show starts indeterminate again, even after a percentage was shown.
		progressBar.setIndeterminate(true);
		message.setText(text);
		overlay.setVisibility(View.VISIBLE);
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	/**
	 * Expects a 0 to 100 value; it is rounded, so 37.5 shows 38.
	 */
	public void setProgressPercent(float percent) {
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(Math.round(percent));
	}

	public void hide() {
		// GONE, so the overlay also stops taking space and touches.
		overlay.setVisibility(View.GONE);
	}

	/**
	 * After this any other call throws, since every view field is null.
	 */
	public void unbind() {
		overlay = null;
		message = null;
		progressBar = null;
	}
}
