/*
 * Tests the launcher's home and agenda modules against small databases built by TestDb. Each test
 * writes so_forms, so_settings or table rows, launches ModuliActivity, and idles the looper so the
 * module fragment is in place. The tests then read the shown views and the intents started by
 * clicks. The home tests cover the presentation block and the tips grid, including the case where
 * the needed setting keys are missing. The agenda test picks a day, reads the events dialog, and
 * follows both an existing event and a new insertion.
 */
package info.done.nios4.moduli;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.moduli.agenda.EventsDialogFragment;
import info.done.nios4.moduli.agenda.ModuloAgendaFragment;
import info.done.syncone.SynconeUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuliTest {
	/**
	 * A home form row, shared by both home tests.
	 */
	private static final String HOME = "INSERT INTO so_forms VALUES('h', NULL, 'Home', 'home', NULL)";

	private ModuliActivity launch() {
		ModuliActivity activity = Robolectric.buildActivity(ModuliActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private View tip(ViewGroup tips, int i) {
		// Tips sit two per row, so tip i is child i % 2 of row i / 2; e.g. tip 2 is the first cell
		// of the second row.
		return ((ViewGroup)tips.getChildAt(i / 2)).getChildAt(i % 2).findViewById(R.id.click_area);
	}

	@Test
	public void homeShowsItsPartsFromTheSettingsAndTip2OpensANewRecordOfAFormsTable() {
		TestDb.create(RuntimeEnvironment.getApplication(), "Shop", HOME,
				"INSERT INTO so_forms VALUES('f', 'items', 'Items', 'cart', NULL)",
				"INSERT INTO so_settings VALUES('TWE', 'Welcome'), ('DWE', 'Hello'), ('TBWE', 'Go'), ('BFCWE', '-65536'), ('BCWE', '-16776961')",
				"INSERT INTO so_settings VALUES('BOXW', '[{\"T\":\"A\",\"A\":1},{\"T\":\"B\",\"A\":2,\"P\":\"items\"},{\"T\":\"C\",\"A\":2,\"P\":\"other\"},{\"T\":\"D\",\"A\":6},{\"T\":\"E\",\"A\":9}]')");
		ModuliActivity activity = launch();
		View presentation = activity.findViewById(R.id.presentation_wrapper);
		assertEquals("Welcome", ((TextView)presentation.findViewById(R.id.title)).getText().toString());
		assertEquals("Hello", ((TextView)presentation.findViewById(R.id.text)).getText().toString());
		// The BFCWE value -65536 is the signed int form of 0xFFFF0000, so the button's text colour
		// comes from that setting.
		assertEquals(0xFFFF0000, ((TextView)presentation.findViewById(R.id.button)).getCurrentTextColor());
		ViewGroup tips = activity.findViewById(R.id.tips_wrapper);
		assertEquals(3, tips.getChildCount());

		// Tip 1 is entry B, whose P is items, a table with a form, so clicking it opens a new
		// DettaglioActivity record for that table.
		tip(tips, 1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DettaglioActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("items", started.getStringExtra("table"));

		// Tip 2 is entry C, whose P names a table with no form, so the click starts nothing.
		tip(tips, 2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void homeWithoutTheKeysHidesBothParts() {
		// Only the home form and no TWE or BOXW settings, so both the presentation and the tips
		// are hidden.
		TestDb.create(RuntimeEnvironment.getApplication(), "Empty", HOME);
		ModuliActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.presentation_wrapper).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tips_wrapper).getVisibility());
	}

	@Test
	public void agendaListsTheDaysEventsAndInsertsOnThatDay() {
		// The form's JSON maps the start and end dates to the ds and de columns, and the table's
		// list layout titles each row with its name.
		TestDb.create(RuntimeEnvironment.getApplication(), "Diary",
				"INSERT INTO so_forms VALUES('a', 'events', 'Agenda', 'agenda', '{\"date_start\":\"ds\",\"date_end\":\"de\"}')",
				"INSERT INTO so_tables VALUES('events', 'Events', NULL, 0, '{\"list_layout\":{\"title\":\"[name]\"}}')",
				"CREATE TABLE events(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, name TEXT, ds INTEGER, de INTEGER)",
				"INSERT INTO events VALUES('e1', 0, 0, 0, 'A', 20261217090000, 0), ('e2', 0, 0, 0, 'B', 20261217235959, 0)",
				"INSERT INTO events VALUES('e3', 0, 0, 0, 'C', 20261218000000, 0), ('e4', 1, 0, 0, 'D', 20261217100000, 0)");
		ModuliActivity activity = launch();
		ModuloAgendaFragment agenda = (ModuloAgendaFragment)activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// CalendarView months are zero-based, so 11 selects 17 December 2026. Of the four events
		// only e1 and e2 fall on that day: e3 is on the 18th and e4 has eli 1.
		agenda.onSelectedDayChange((CalendarView)activity.findViewById(R.id.calendar), 2026, 11, 17);
		// The events dialog is shown through a child transaction, which must run before it can be
		// found by tag.
		agenda.getChildFragmentManager().executePendingTransactions();
		EventsDialogFragment dialog = (EventsDialogFragment)agenda.getChildFragmentManager().findFragmentByTag("events");
		ListView list = dialog.getView().findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("A", ((TextView)list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());

		// Position 1 is event B (e2), the 23:59:59 one, so its gguid is what the started intent
		// must carry.
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("e2", started.getStringExtra("gguid"));
		assertEquals("events", started.getStringExtra("table"));

		dialog.getView().findViewById(R.id.new_insertion).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
		Map<?, ?> values = (Map<?, ?>)shadowOf(activity).getNextStartedActivity().getSerializableExtra("values");
		// ds is stored as a yyyyMMddHHmmss number, so dividing by 1000000 leaves the date part;
		// the new event must land on the selected day.
		assertEquals(20261217L, (Long)values.get("ds") / 1000000);
		// The end is one hour (3600000 ms) after the start.
		assertEquals(3600000L, SynconeUtils.getDateFromTid((Long)values.get("de")).getTime() - SynconeUtils.getDateFromTid((Long)values.get("ds")).getTime());
	}
}
