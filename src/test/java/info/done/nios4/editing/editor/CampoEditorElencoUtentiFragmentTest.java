/*
 * Tests the user-list field editor hosted by CreateDatabaseActivity, on a local database with
 * three users. setUp stores a login e-mail, opens the editor on an empty TYPE_USER field and
 * collects every confirmed SynconeCampo in confirmed. addAndWaitAlert fills in and submits the
 * add-user dialog. It then polls until a second alert or a closed progress dialog shows how the
 * request ended.
 */
package info.done.nios4.editing.editor;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cloudserver.CloudServer;
import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.welcome.CreateDatabaseActivity;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeUsersProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampoEditorElencoUtentiFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<SynconeCampo> confirmed = new ArrayList<>();
	private CreateDatabaseActivity activity;
	private CampoEditorElencoUtentiFragment editor;

	@Before
	public void setUp() {
		// The three users cover each label fallback: the first has a display name, the second only
		// initials, the third only an e-mail.
		TestDb.create(app, "Users",
				"INSERT INTO so_users VALUES (1, 'ann@x.it', 'Ann', 'AN', 0), (2, 'bob@x.it', '', 'BB', 0), (3, 'cy@x.it', '', '', 0)",
				"INSERT INTO so_scripts VALUES ('s1', 'welcome', 'users', 'x')");
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("email", "ann@x.it").commit();
		activity = Robolectric.buildActivity(CreateDatabaseActivity.class).setup().get();
		activity.getEditor().setListener(confirmed::add);
		ContentValues field = new ContentValues();
		field.put("tablename", "items");
		field.put("fieldname", "owner");
		field.put("fieldtype", SynconeCampo.TYPE_USER);
		activity.getEditor().edit(new SynconeCampo(field, ""), true);
		// Idling lets posted work run before the fragment is looked up by its "campo_editor" tag.
		idle();
		editor = (CampoEditorElencoUtentiFragment) activity.getSupportFragmentManager().findFragmentByTag("campo_editor");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String addAndWaitAlert(String email, String displayName, String initials) throws Exception {
		editor.getView().findViewById(R.id.user_add).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.email)).setText(email);
		((EditText) dialog.findViewById(R.id.display_name)).setText(displayName);
		((EditText) dialog.findViewById(R.id.initials)).setText(initials);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
		// time so callbacks from the request can run.
		for (int i = 0; i < 100; i++) {
			Dialog latest = ShadowDialog.getLatestDialog();
			// A new AlertDialog other than the add dialog holds the outcome message, which is
			// returned.
			if (latest instanceof AlertDialog && latest != dialog)
				return ((TextView) latest.findViewById(android.R.id.message)).getText().toString();
			// A progress dialog that has closed, with syncSaveCallbackUsername cleared, counts as
			// success without an alert and is reported as null.
			if (latest instanceof ProgressDialog && !latest.isShowing() && editor.syncSaveCallbackUsername == null)
				return null;
			Thread.sleep(50);
			idle();
		}
		throw new AssertionError("no answer");
	}

	@Test
	public void pickStoresTheLabelAndCloses() {
		ListView list = editor.getView().findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the second user, whose display name is blank, so the stored value is its
		// initials label "BB".
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals("BB", confirmed.get(0).getObj());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("campo_editor"));
	}

	@Test
	public void addThroughTheServer() throws Exception {
		// CloudServer where config_server_url points: this machine, port 8080
		HttpServer server = CloudServer.start(new File("target"), 8080);
		try {
			assertNull(addAndWaitAlert("new@x.it", "Newbie", "NW"));
			assertEquals("Newbie", editor.getCampoEditorValue());
			assertNull(editor.syncSaveCallbackUsername);
			// the sync brought the new user down into so_users and the list
			ListView list = editor.getView().findViewById(R.id.list);
			// Index 3 is the fourth entry, right after the three users from setUp.
			assertEquals("Newbie", ((SynconeUsersProvider.User) list.getAdapter().getItem(3)).getLabel());
			ContentValues user = DatabaseManager.getCurrentSynconeNN(app).modelForTable("so_users", null, null, "id = 4", null).get(0);
			assertEquals("new@x.it Newbie NW 2", user.getAsString("username") + " " + user.getAsString("display_name")
					+ " " + user.getAsString("initials") + " " + user.getAsLong("categories"));
			// The same e-mail in different case is rejected, and the alert text contains 409.
			assertTrue(addAndWaitAlert("NEW@x.it", "Again", "").contains("409"));
		} finally {
			server.stop(0);
		}
		// With the server stopped, the alert shows exactly the ERR_UNABLE_TO_CONNECT string.
		assertEquals(app.getString(R.string.ERR_UNABLE_TO_CONNECT), addAndWaitAlert("other@x.it", "Other", ""));
		editor.getView().findViewById(R.id.editor_ok).performClick();
		// The editor's value is still "Newbie" after the failed adds, so OK confirms that label.
		assertEquals("Newbie", confirmed.get(0).getObj());
	}

	@Test
	public void aNameAnExistingUserHasIsADuplicate() throws Exception {
		// No server runs in this test. The display name "bb" differs only in case from the second
		// user's label "BB", and the add ends with the DUPUSER message.
		assertEquals(app.getString(R.string.DUPUSER), addAndWaitAlert("dup@x.it", "bb", ""));
	}
}
