/*
 * Tests the settings screen, whose tabs show only the parts that have rows: company info, counters
 * and constants. db() builds the database with triggers that log the gguid of every updated
 * counter or constant. This lets the tests check that leaving the screen or a tab writes only rows
 * whose value changed. start() opens the screen, optionally on a named initial tab.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettaggiActivityTest {

	/** Two counters and a constant (or two); every row written is logged by a trigger. */
	private Syncone db(String... constants) {
		// The triggers fire on UPDATE only, so the log lists exactly the rows the screen writes
		// back; c1 starts at 5 and c2 at 7.
		List<String> sql = new ArrayList<>(List.of(
				"CREATE TABLE log(gguid TEXT)",
				"CREATE TRIGGER c AFTER UPDATE ON so_counters BEGIN INSERT INTO log VALUES(new.gguid); END",
				"CREATE TRIGGER k AFTER UPDATE ON so_constants BEGIN INSERT INTO log VALUES(new.gguid); END",
				"INSERT INTO so_counters VALUES('c1', 'orders', 'Orders', 5), ('c2', 'invoices', 'Invoices', 7)"));
		sql.addAll(List.of(constants));
		// Each call builds a new database; the first test calls it twice to check the tabs of a
		// poorer one.
		return TestDb.create(RuntimeEnvironment.getApplication(), "Shop", sql.toArray(new String[0]));
	}

	private SettaggiActivity start(String tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettaggiActivity.class);
		if (tab != null)
			intent.putExtra("initial_tab", tab);
		return Robolectric.buildActivity(SettaggiActivity.class, intent).setup().get();
	}

	private static Object shown(SettaggiActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static EditText value(SettaggiActivity a, int row) {
		// The editor's root holds one child per row, in the order shown; row 0 is the first
		// counter or constant.
		return ((ViewGroup) ((SettaggiEditorFragment) shown(a)).getView()).getChildAt(row).findViewById(R.id.value);
	}

	private static List<String> column(Syncone s, String table, String column) {
		List<String> values = new ArrayList<>();
		// Sorted by gguid, so values come back in a fixed order: c1 before c2, k1 before k2.
		for (ContentValues row : s.modelForTable(table, null, "gguid", null, null))
			values.add(row.getAsString(column));
		return values;
	}

	@Test
	public void initialTabPicksAmongThePartsWithRows() {
		// A constant and an info table with one field and one row, so all three parts have rows
		// and three tabs are shown.
		db("INSERT INTO so_constants VALUES('k1', 'vat', 'VAT', '22')",
				"CREATE TABLE info(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, company TEXT)",
				"INSERT INTO so_fields VALUES('f1', 'info', 'company', 'Company', 0, 0, 1)",
				"INSERT INTO info VALUES('i1', 0, 0, 0, 'ACME')");
		SettaggiActivity a = start("COSTANTI");
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.tabs)).getChildCount());
		assertTrue(shown(a) instanceof CostantiEditorFragment);
		// With no initial tab, the info detail is shown.
		assertTrue(shown(start(null)) instanceof DettaglioFragment);
		a = start("INFO");
		assertTrue(shown(a) instanceof DettaglioFragment);
		ArrayList<View> found = new ArrayList<>();
		a.findViewById(R.id.container).findViewsWithText(found, "ACME", View.FIND_VIEWS_WITH_TEXT);
		// The info row's company value appears once in the shown detail.
		assertEquals(1, found.size());

		db();
		// Counters only: one tab, and a request for the constants tab falls back to the counters.
		a = start("COSTANTI");
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.tabs)).getChildCount());
		assertTrue(shown(a) instanceof ContatoriEditorFragment);
	}

	@Test
	public void backSavesOnlyTheChangedCounter() {
		Syncone s = db();
		SettaggiActivity a = start("CONTATORI");
		assertEquals("5", value(a, 0).getText().toString());
		value(a, 0).setText("12");
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(List.of("12", "7"), column(s, "so_counters", "value"));
		// Only c1 changed, so it alone was written; c2 keeps 7 and leaves no log row.
		assertEquals(List.of("c1"), column(s, "log", "gguid"));
	}

	@Test
	public void leavingTheConstantsSavesOnlyTheChangedOne() {
		Syncone s = db("INSERT INTO so_constants VALUES('k1', 'vat', 'VAT', '22'), ('k2', 'city', 'City', 'Rome')");
		SettaggiActivity a = start("COSTANTI");
		value(a, 1).setText("Milan");
		((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0).performClick();
		assertEquals(List.of("22", "Milan"), column(s, "so_constants", "value"));
		// Only k2 changed, so only k2 was written.
		assertEquals(List.of("k2"), column(s, "log", "gguid"));
		// The tab switch is a pending transaction, and must run before the new fragment can be
		// seen.
		a.getSupportFragmentManager().executePendingTransactions();
		assertTrue(shown(a) instanceof ContatoriEditorFragment);
	}
}
