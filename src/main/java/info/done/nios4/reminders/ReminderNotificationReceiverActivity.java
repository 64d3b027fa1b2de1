package info.done.nios4.reminders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import info.done.nios4.editing.dettaglio.DettaglioActivity;

/**
 * An activity that opens the record a notification names (extras tablename and gguid) when such
 * an intent reaches it.
 */
public class ReminderNotificationReceiverActivity extends AppCompatActivity {

	public interface Callback {
		void go(Activity activity);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String tablename = intent.getStringExtra("tablename");
		final String gguid = intent.getStringExtra("gguid");
		if (tablename != null && gguid != null)
			notificationGoRequest(activity -> DettaglioActivity.startActivityForEditing(activity, tablename, gguid));
	}

	protected void notificationGoRequest(Callback cb) {
		cb.go(this);
	}
}
