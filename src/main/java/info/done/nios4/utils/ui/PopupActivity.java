package info.done.nios4.utils.ui;

import android.os.Bundle;

import info.done.nios4.reminders.ReminderNotificationReceiverActivity;

/**
 * An activity shown as a popup (a popup theme in the manifest); a touch outside closes it.
 */
public class PopupActivity extends ReminderNotificationReceiverActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(true);
	}
}
