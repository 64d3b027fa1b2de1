/*
 * Tests the image field editor hosted by CreateDatabaseActivity, driving it through Robolectric as
 * a user would. Each test opens the editor with a field description, feeds it a small PNG through
 * the picker or the camera, and then confirms or cancels. Confirmed fields reach the `confirmed`
 * list through the editor listener set in setUp. The stored file is then compared byte for byte
 * with the source PNG, through the database's file manager. Every UI step is followed by idling
 * the main looper, so that fragment transactions and click handlers have run before the next
 * assertion.
 */
package info.done.nios4.editing.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import info.done.nios4.R;
import info.done.nios4.TestDb;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.welcome.CreateDatabaseActivity;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampoEditorImmagineFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Collects each field the editor confirms, in order; tests read entry 0 after pressing OK.
	 */
	private final List<SynconeCampo> confirmed = new ArrayList<>();
	private ActivityController<CreateDatabaseActivity> controller;
	private CreateDatabaseActivity activity;
	private SynconeFileManager files;
	private File png;

	@Before
	public void setUp() throws Exception {
		// FileProvider caches the first test's folders
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Camera permission is granted up front so the picker can offer a camera intent, which the
		// recreation test reads from the chooser.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// A fresh current database is needed before its file manager can be fetched on the next
		// line.
		TestDb.create(app, "Pictures");
		files = DatabaseManager.getCurrentDatabaseNN(app).fileManager(app);
		png = new File(app.getCacheDir(), "red.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 4x4 ARGB bitmap compressed to PNG at quality 100: a tiny real image whose bytes
			// serve as the expected content of every stored file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller = Robolectric.buildActivity(CreateDatabaseActivity.class).setup();
		activity = controller.get();
		activity.getEditor().setListener(confirmed::add);
	}

	/**
	 * Builds the field description the editor needs (table, field name and image type) and starts
	 * editing it with the given stored value; an empty string means no image yet.
	 */
	private View open(String value) {
		ContentValues field = new ContentValues();
		field.put("tablename", "items");
		field.put("fieldname", "photo");
		field.put("fieldtype", SynconeCampo.TYPE_IMAGE);
		activity.getEditor().edit(new SynconeCampo(field, value), true);
		// The editor fragment is added by a transaction, so the looper must run before it can be
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return editor();
	}

	private View editor() {
		// Looks the fragment up on each call rather than caching it, so it still works after the
		// activity is recreated.
		return ((CampoEditorFragment) activity.getSupportFragmentManager().findFragmentByTag("campo_editor")).getView();
	}

	/**
	 * Opens the picker, then answers the chooser with RESULT_OK and the PNG's file Uri, as if the
	 * user had picked it.
	 */
	private void pick(View editor) {
		editor.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(View editor, int id) {
		editor.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickAndConfirmStoresTheFileAndTheValue() throws Exception {
		View editor = open("");
		pick(editor);
		click(editor, R.id.editor_ok);

		// One OK press must have produced exactly the first confirmed field, named after the
		// picked file.
		SynconeCampo campo = confirmed.get(0);
		assertEquals("red.png", SynconeFileManager.getFileNameForCampo(campo));
		File stored = files.getFileForCampo(campo, SynconeFileManager.getFileGGUIDForCampo(campo));
		assertArrayEquals(FileUtils.readFileToByteArray(png), FileUtils.readFileToByteArray(stored));
	}

	@Test
	public void clearDeletesTheTemporaryFiles() throws Exception {
		View editor = open("");
		pick(editor);
		// Picking twice before confirming: the assertion below shows that only one file remains in
		// the field's folder afterwards.
		pick(editor);
		click(editor, R.id.editor_ok);
		SynconeCampo campo = confirmed.get(0);
		File kept = files.getFileForCampo(campo, SynconeFileManager.getFileGGUIDForCampo(campo));
		assertEquals(1, kept.getParentFile().list().length);

		// Reopens the editor on the saved value, so the kept file is the current image while a new
		// pick is in progress.
		editor = open(campo.getObj().toString());
		pick(editor);
		// The new pick adds a second, temporary file next to the kept one; cancelling must remove
		// it and leave the kept one in place.
		assertEquals(2, kept.getParentFile().list().length);
		click(editor, R.id.editor_cancel);
		assertTrue(kept.exists());
		assertEquals(1, kept.getParentFile().list().length);
	}

	@Test
	public void aPhotoTakenWhileTheEditorIsRecreatedIsKept() throws Exception {
		click(open(""), R.id.edit);
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The first of the chooser's initial intents is the camera one; its EXTRA_OUTPUT Uri tells
		// where the photo is expected.
		Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera's part by writing the PNG to the output file's name under the cache
		// folder's EasyImage directory.
		FileUtils.copyFile(png, new File(new File(app.getCacheDir(), "EasyImage"), output.getLastPathSegment()));
		// Recreation replaces the activity instance, so the listener must be registered again on
		// the new one or the confirmation would be lost.
		activity = controller.recreate().get();
		activity.getEditor().setListener(confirmed::add);
		// A null data Intent, as a camera returns when it writes to EXTRA_OUTPUT; the recreated
		// editor must still find the photo by itself.
		shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
		click(editor(), R.id.editor_ok);

		SynconeCampo campo = confirmed.get(0);
		File stored = files.getFileForCampo(campo, SynconeFileManager.getFileGGUIDForCampo(campo));
		assertArrayEquals(FileUtils.readFileToByteArray(png), FileUtils.readFileToByteArray(stored));
	}
}
