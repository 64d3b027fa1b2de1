/*
 * Drives DettaglioActivity under Robolectric against a TestDb whose events table has four
 * so_fields rows: a text, a number, a date and a users field, in positions 1 to 4. Each test
 * launches the activity from the host and reaches the field rows in R.id.fields by index. It
 * changes their values as a user would, then checks what was written to the events table.
 */
package info.done.nios4.editing.dettaglio;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DettaglioActivityTest {
	/**
	 * The host only launches DettaglioActivity; start() replays the intent the host recorded.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private Syncone syncone;

	@Before
	public void setUp() {
		syncone = TestDb.create(host, "Test",
				"CREATE TABLE events(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, name TEXT, qty REAL, day INTEGER, team TEXT)",
				"INSERT INTO so_tables VALUES('events', 'Events', NULL, NULL, '{\"list_layout\":{\"title\":\"[name]\"}}')",
				"INSERT INTO so_fields VALUES('f1', 'events', 'name', 'Name', 0, NULL, 1)",
				"INSERT INTO so_fields VALUES('f2', 'events', 'qty', 'Qty', 1, NULL, 2)",
				"INSERT INTO so_fields VALUES('f3', 'events', 'day', 'Day', 2, NULL, 3)",
				"INSERT INTO so_fields VALUES('f4', 'events', 'team', 'Team', 12, NULL, 4)",
				"INSERT INTO so_users VALUES(3, 'ann@x.it', 'Ann', 'A', 0), (5, 'bob@x.it', 'Bob', 'B', 0), (7, 'cy@x.it', 'Cy', 'C', 0)",
				"INSERT INTO events VALUES('e1', 0, 0, 1, 'Old', 1, NULL, '')");
	}

	/**
	 * Child i of the fields container is taken to be the field at position i+1: 0 name, 1 qty, 2
	 * day, 3 team.
	 */
	private SynconeCampoView row(DettaglioActivity activity, int i) {
		return (SynconeCampoView) ((ViewGroup) activity.findViewById(R.id.fields)).getChildAt(i);
	}

	private TextView value(DettaglioActivity activity, int i) {
		// Child 1 of a row is its value view; child 0 is the label.
		return (TextView) row(activity, i).getChildAt(1);
	}

	private DettaglioActivity start() {
		Intent started = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(DettaglioActivity.class, started).setup().get();
	}

	@Test
	public void newRecordWithPrepopulatedDateAndPickedUsersIsSaved() {
		// Read through the pattern yyyyMMddHHmmss. The expected Date below uses the deprecated
		// constructor, which counts years from 1900 and months from 0, so it names the same local
		// minute.
		long tid = 20261217103000L;
		DettaglioActivity.startActivityForNew(host, "events", Collections.singletonMap("day", tid), null);
		DettaglioActivity activity = start();
		assertEquals(SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.MEDIUM, true, true)
				.format(new Date(126, 11, 17, 10, 30)), value(activity, 2).getText().toString());

		value(activity, 0).setText("Meeting");
		value(activity, 1).setText("2.5");
		value(activity, 3).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.list);
		// performItemClick takes a position and an id: positions 0 and 2 pick the users with ids 3
		// and 7. The stored value becomes "3|7", and the labels follow the users list order.
		list.performItemClick(null, 0, 3);
		list.performItemClick(null, 2, 7);
		popup.dismiss();
		assertEquals("3|7", row(activity, 3).campo.getObj());
		assertEquals("Ann, Cy", value(activity, 3).getText().toString());

		activity.findViewById(R.id.save).performClick();
		ContentValues saved = Syncone.getFirst(syncone.modelForTable("events", null, null, "name = ?", new String[]{"Meeting"}));
		assertEquals(2.5, saved.getAsDouble("qty"), 0);
		assertEquals(tid, (long) saved.getAsLong("day"));
		assertEquals("3|7", saved.getAsString("team"));
		// A new record is saved with eli 0; the second test checks that delete sets it to 1.
		assertEquals(0, (int) saved.getAsInteger("eli"));
		assertEquals("Meeting", activity.getTitle().toString());
	}

	@Test
	public void editedRecordIsSavedOnBackThenDeleted() {
		DettaglioActivity.startActivityForEditing(host, "events", "e1");
		DettaglioActivity activity = start();
		assertEquals("Old", activity.getTitle().toString());
		value(activity, 0).setText("New");
		activity.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the back-press dialog, then idling the main looper, lets any posted work
		// finish before the row is read back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("New", syncone.modelForTable("events", "e1").getAsString("name"));
		assertTrue(activity.isFinishing());

		DettaglioActivity.startActivityForEditing(host, "events", "e1");
		activity = start();
		activity.findViewById(R.id.delete).performClick();
		// After delete the row can still be read by its gguid, now with eli set to 1.
		assertEquals(1, (int) syncone.modelForTable("events", "e1").getAsInteger("eli"));
		assertTrue(activity.isFinishing());
	}
}
