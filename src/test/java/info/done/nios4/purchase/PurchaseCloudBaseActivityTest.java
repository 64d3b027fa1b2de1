/*
 * Tests buying a cloud database through PurchaseCloudBaseActivity started with the seed CLOUD.
 * buy() walks the flow: accept the terms, type a label, proceed. Each test first sets what Billing
 * has recorded, and then checks whether a database was added. The error texts are read with
 * CreateDatabaseActivityTest.alert().
 */
package info.done.nios4.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import billing.Billing;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static info.done.nios4.welcome.CreateDatabaseActivityTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCloudBaseActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Terms, then label. */
	private PurchaseCloudBaseActivity buy(String label) {
		// The first fragment is the terms step; after accepting, the container holds the label
		// step.
		PurchaseCloudBaseActivity a = Robolectric.buildActivity(PurchaseCloudBaseActivity.class, new Intent().putExtra("seed", "CLOUD")).setup().get();
		click(a.getSupportFragmentManager().getFragments().get(0).getView(), R.id.accept_button);
		View step = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		((EditText) step.findViewById(R.id.name)).setText(label);
		click(step, R.id.proceed);
		return a;
	}

	private static void click(View view, int id) {
		// Idles before the click too, so that a fragment just added by the previous step has its
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		view.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusedPurchaseAddsNoDatabase() {
		buy("Cloud 1");
		// With nothing recorded, the expected dialog text is whatever Billing.purchase gives for
		// the same seed and label, and no database is added.
		assertEquals(Billing.purchase(context, "CLOUD", "Cloud 1"), alert());
		assertTrue(DatabaseManager.getDatabases(context).isEmpty());
	}

	@Test
	public void suspendedPurchaseAddsTheDatabase() {
		// A recorded purchase with no label yet lets the flow finish and add a non-local database
		// carrying the seed. The label is then stored on that purchase.
		Billing.record(context, "CLOUD", null);
		assertTrue(buy("Cloud 1").isFinishing());
		Database added = DatabaseManager.getCurrentDatabaseNN(context);
		assertEquals("Cloud 1", added.label);
		assertEquals("CLOUD", added.cloudSeed);
		assertFalse(added.local);
		assertEquals("Cloud 1", Billing.getPurchases(context).get(0).label);
	}

	@Test
	public void labelOfARecordedPurchaseIsDuplicate() {
		Billing.record(context, "CLOUD", "Cloud 1");
		// The typed label differs from the recorded one only in case, and is still refused as
		// existing.
		PurchaseCloudBaseActivity a = buy("cloud 1");
		assertEquals(a.getString(R.string.CREATE_DATABASE_LABEL_EXISTS), alert());
		assertTrue(DatabaseManager.getDatabases(context).isEmpty());
	}
}
