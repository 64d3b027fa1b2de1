/*
 * Tests creating a database from a template file with CreateDatabaseActivity: browsing or being
 * given the file, typing a label, then the settings steps (intro, info, counters, constants).
 * template() writes a small file whose seed is SHOP. create() drives the browse and label steps,
 * and the tests then follow the later fragments or the refusal dialogs. Template loading runs off
 * the main thread, so waitFor polls for its outcome while idling the looper. alert() is public and
 * static, and the purchase tests use it as well.
 */
package info.done.nios4.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.nios4.master.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateDatabaseActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	public static String alert() {
		// Reads the message of the latest dialog shown, wherever it came from.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static Fragment current(CreateDatabaseActivity a) {
		// Idles first so that a step just committed is the one found in the container.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static View step(CreateDatabaseActivity a, int id) {
		return current(a).getView().findViewById(id);
	}

	/** Idles after it too: ButterKnife's debouncing ends within the test. */
	private static void click(CreateDatabaseActivity a, int id) {
		step(a, id).performClick();
		current(a);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times with 50 ms pauses (about 5 s), idling the looper each time so
		// results posted by background loading are delivered; it then fails if the condition still
		// does not hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** An info table with two fields, two counters and a constant. */
	private File template() {
		return TestDb.write(new File(context.getCacheDir(), "t.nios4"),
				"INSERT INTO so_settings VALUES ('SEED', 'SHOP')",
				"CREATE TABLE info(gguid TEXT, eli INTEGER, arc INTEGER, tid INTEGER, company TEXT, city TEXT)",
				"INSERT INTO so_fields VALUES ('f1', 'info', 'company', 'Company', 0, 0, 1), ('f2', 'info', 'city', 'City', 0, 0, 2)",
				"INSERT INTO so_counters VALUES ('c1', 'order', 'Order', 1), ('c2', 'invoice', 'Invoice', 1)",
				"INSERT INTO so_constants VALUES ('k1', 'vat', 'VAT', '22')");
	}

	/** Browses the file, then gives the label. */
	private CreateDatabaseActivity create(Class<? extends CreateDatabaseActivity> cls, File file, String label) {
		CreateDatabaseActivity a = Robolectric.buildActivity(cls).setup().get();
		click(a, R.id.template_browse);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// The chooser wraps a GET_CONTENT intent; answering the chooser with the file Uri stands
		// for the user browsing to it.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		((EditText) step(a, R.id.name)).setText(label);
		click(a, R.id.proceed);
		return a;
	}

	@Test
	public void browsedTemplateBecomesTheCurrentDatabase() throws Exception {
		CreateDatabaseActivity a = create(CreateDatabaseActivity.class, template(), "Shop");
		// Once loading is done, the intro step follows; the progress text left behind is the
		// template download message.
		waitFor(() -> current(a) instanceof CreateDatabaseSettaggiIntroFragment);
		assertEquals(a.getString(R.string.LOCKVIEW_DOWNLOADING_TEMPLATE), ((TextView) a.findViewById(R.id.progress_message)).getText().toString());
		assertEquals(View.VISIBLE, step(a, R.id.tip_info).getVisibility());
		assertEquals(View.VISIBLE, step(a, R.id.tip_contatori).getVisibility());
		click(a, R.id.proceed);
		assertTrue(current(a) instanceof CreateDatabaseSettaggiInfoFragment);
		ArrayList<View> edits = new ArrayList<>();
		step(a, R.id.container).addFocusables(edits, View.FOCUS_DOWN);
		((EditText) edits.get(0)).setText("ACME");
		click(a, R.id.proceed);
		assertTrue(current(a) instanceof CreateDatabaseSettaggiContatoriFragment);
		click(a, R.id.proceed);
		assertTrue(current(a) instanceof CreateDatabaseSettaggiCostantiFragment);
		click(a, R.id.proceed);
		// After the last step the activity reports RESULT_OK, and the new database, with its typed
		// info, is current.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Shop", DatabaseManager.getCurrentDatabaseNN(context).label);
		assertEquals("ACME", DatabaseManager.getCurrentSynconeNN(context).modelForTable("info", null, null, null, null).get(0).getAsString("company"));
	}

	/** Its seed filter refuses every seed but OTHER. */
	public static class SeedFiltered extends CreateDatabaseActivity {
		/**
		 * Built once and reused, so every getResources call returns the same filtered object.
		 */
		private Resources filtered;

		@Override
		public Resources getResources() {
			Resources r = super.getResources();
			if (filtered == null)
				filtered = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String[] getStringArray(int id) {
						// Only the cloud seed filter array is replaced, with a list holding only
						// OTHER, so the template's seed SHOP is refused; every other id falls
						// through.
						return id == R.array.config_db_cloud_seed_filters ? new String[]{"OTHER"} : super.getStringArray(id);
					}
				};
			return filtered;
		}
	}

	@Test
	public void badLabelsFilesAndSeedsLeaveNoDatabase() throws Exception {
		// An existing database named Shop, so that a label differing only in case counts as taken.
		TestDb.create(context, "Shop");
		File shop = template();
		// A blank label is refused as invalid data before anything is loaded.
		CreateDatabaseActivity a = create(CreateDatabaseActivity.class, shop, " ");
		assertEquals(a.getString(R.string.INVALID_DATA), alert());
		((EditText) step(a, R.id.name)).setText("shop");
		click(a, R.id.proceed);
		assertEquals(a.getString(R.string.CREATE_DATABASE_LABEL_EXISTS), alert());

		File broken = new File(context.getCacheDir(), "broken.nios4");
		// A file that is not a database must fail as an invalid template.
		Files.write(broken.toPath(), "not a database".getBytes());
		refused(create(CreateDatabaseActivity.class, broken, "Broken"), R.string.ERR_TEMPLATE_INVALID);
		refused(create(SeedFiltered.class, shop, "Filtered"), R.string.ERR_TEMPLATE_SEED);
	}

	private void refused(CreateDatabaseActivity a, int message) throws Exception {
		// The refusal may come from background loading, so this waits for the dialog and checks
		// only that its text starts with the message. Afterwards the one existing database must
		// still be the current one.
		waitFor(() -> alert().startsWith(a.getString(message)));
		assertEquals(1, DatabaseManager.getDatabases(context).size());
		assertEquals("Shop", DatabaseManager.getCurrentDatabaseNN(context).label);
	}

	@Test
	public void aGivenFileLoadsAtOnceAndTheFlowOutlivesRecreation() throws Exception {
		Intent intent = new Intent(context, CreateDatabaseActivity.class)
				.putExtra("templateFileUri", Uri.fromFile(template())).putExtra("promptLabel", false);
		ActivityController<CreateDatabaseActivity> controller = Robolectric.buildActivity(CreateDatabaseActivity.class, intent).setup();
		waitFor(() -> current(controller.get()) instanceof CreateDatabaseSettaggiIntroFragment);
		assertEquals(context.getString(R.string.CREATE_DATABASE_LABEL_FIRST), DatabaseManager.getCurrentDatabaseNN(context).label);
		CreateDatabaseActivity a = controller.recreate().get();
		// After recreation the intro step must still be there, and Back does not leave it.
		a.onBackPressed();
		assertTrue(current(a) instanceof CreateDatabaseSettaggiIntroFragment);
	}
}
