/*
 * Walks the user through creating a new local database. The user picks a template from a web list,
 * a web URL, a browsed file or the bundled assets, may name the database, and then the database's
 * syncone object loads the template. The template choice and progress flags live in Icepick-saved
 * fields, so the flow survives recreation. Each step is a fragment that replaces the previous one
 * in a single container. A new Database record is registered and made current before loading
 * starts. EventBus Syncone events, received only between onStart and onStop, drive the progress
 * overlay, remove the unfinished database on error, and lead on success to the settings-import
 * fragments or a RESULT_OK finish.
 */
package info.done.nios4.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.editing.grid.GridFragment;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.reminders.PushNotificationReceiverActivity;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.FileBrowseUtils;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.SynconeEvents;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class CreateDatabaseActivity extends PushNotificationReceiverActivity
		implements DettaglioFragment.Owner, GridFragment.Owner {
	/**
	 * Request code that onActivityResult matches to pick out the template file picker's result;
	 * every other request code goes to the superclass.
	 */
	private static final int REQUEST_TEMPLATE_FILE_BROWSE = 8200;

	private CampoEditorManager editor;
	private ProgressOverlayUtil progressOverlay;

	/**
	 * Read from the intent in onCreate, defaulting to true; when set, a CreateDatabaseNameFragment
	 * asks for the label before loading, otherwise the default label is used.
	 */
	protected boolean promptLabel = false;
	/**
	 * When true, the activity enters with the fragment slide animations and uses the pop
	 * animations when leaving by back.
	 */
	protected boolean animSlide = false;
	/**
	 * Taken from a boolean resource; when true and no file URI was given, the template is read
	 * from the app's assets instead of a chosen template.
	 */
	protected boolean templateFromAssets = false;

	/**
	 * The two choseTemplate overloads each set one source and null the other, but the intent can
	 * also supply a file URI; loadChosenTemplate checks the file URI first.
	 */
	@State String chosenTemplateWebURL = null;
	@State String chosenTemplateWebURLName = null;
	@State Uri chosenTemplateFileURI = null;
	/**
	 * UUID name of the database being created, set just before loading and cleared on Success or
	 * Error; Error uses it to delete the unfinished record.
	 */
	@State String databaseCreating = null;

	/**
	 * Once set, onBackPressed does nothing, which keeps the user in the settings steps that end
	 * through finishWithSuccess.
	 */
	@State boolean databaseHasBeenCreated = false;
	/**
	 * Set by Start and cleared by Complete, so that onCreate can show the overlay again after a
	 * recreation in the middle of a sync.
	 */
	@State boolean databaseIsSyncing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_database);
		promptLabel = getIntent().getBooleanExtra("promptLabel", true);
		animSlide = getIntent().getBooleanExtra("animSlide", false);
		chosenTemplateFileURI = getIntent().getParcelableExtra("templateFileUri");
		templateFromAssets = getResources().getBoolean(R.bool.config_template_from_assets);
		// Runs after the intent extras are read, so on recreation the saved values replace the
		// intent's templateFileUri.
		Icepick.restoreInstanceState(this, savedInstanceState);
		editor = new CampoEditorManager(this, savedInstanceState);
		progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));
		// Only a fresh start picks the first step; after recreation the fragment manager restores
		// the fragments that were already shown.
		if (savedInstanceState == null) {
			if (animSlide)
				overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
			// A given file URI or bundled assets make the template list pointless, so the flow
			// goes straight to the label prompt. Without a prompt, the given file or else the
			// assets load at once with the default label; the file is posted so that its events
			// find this activity registered.
			if ((chosenTemplateFileURI != null || templateFromAssets) && promptLabel)
				loadFragment(CreateDatabaseNameFragment.newInstance(null, false), true);
			else if (chosenTemplateFileURI != null)
				new Handler().post(() -> loadChosenTemplate(null));
			else if (templateFromAssets)
				loadTemplateFromAssets(null);
			else
				loadFragment(CreateDatabaseTemplateFragment.newInstance(), true);
		}
		if (databaseIsSyncing)
			progressOverlay.show(getString(R.string.LOCKVIEW_SYNCING));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while started, so this activity does not receive Syncone events posted
		// while it is stopped.
		EventBus.getDefault().register(this);
	}

	public void selectTemplateWeb() {
		loadFragment(CreateDatabaseTemplateWebFragment.newInstance());
	}

	public void selectTemplateWeb(JSONArray webTemplates) {
		loadFragment(CreateDatabaseTemplateWebFragment.newInstanceWithTemplates(webTemplates));
	}

	/**
	 * browseRequest builds the picker intent and returns it through the callback; the picked file
	 * comes back in onActivityResult under REQUEST_TEMPLATE_FILE_BROWSE.
	 */
	public void selectTemplateBrowse() {
		// Chiedo un file al filesystem:
		FileBrowseUtils.browseRequest(this, getString(R.string.SISTEMA_TEMPLATE_PLACEHOLDER),
				new FileBrowseUtils.BrowseCallback() {
					@Override
					public void onIntentCreated(Intent intent) {
						startActivityForResult(intent, REQUEST_TEMPLATE_FILE_BROWSE);
					}
				});
	}

	/**
	 * Web choice: promptSeed becomes the seed for the name fragment's duplicate check, and
	 * seedName pre-fills the label field.
	 */
	public void choseTemplate(String selected, String seedName, String promptSeed) {
		chosenTemplateWebURL = selected;
		chosenTemplateWebURLName = seedName;
		chosenTemplateFileURI = null;
		if (promptLabel)
			loadFragment(CreateDatabaseNameFragment.newInstance(promptSeed, false, seedName));
		else
			loadChosenTemplate(null);
	}

	public void choseTemplate(Uri selected) {
		chosenTemplateWebURL = null;
		chosenTemplateWebURLName = null;
		chosenTemplateFileURI = selected;
		if (promptLabel)
			loadFragment(CreateDatabaseNameFragment.newInstance(null, false));
		else
			loadChosenTemplate(null);
	}

	// CALLED by CreateDatabaseNameFragment:

	public void choseLabel(String label) {
		// Assets are used only when no file URI is set, so a file given by the intent or the
		// picker wins over the assets setting.
		if (templateFromAssets && chosenTemplateFileURI == null)
			loadTemplateFromAssets(label);
		else
			loadChosenTemplate(label);
	}

	private void loadChosenTemplate(String label) {
		// A null or blank label falls back to the first-database label string; for example, "  "
		// becomes that default.
		final Database newDatabase = prepareNewLocalDatabase(StringUtils.defaultIfBlank(label, getString(R.string.CREATE_DATABASE_LABEL_FIRST)));
		databaseCreating = newDatabase.name;
		// browseResult opens the URI and passes the stream to the callback; an empty seed-filter
		// resource array is passed on as null rather than as an empty array.
		if (chosenTemplateFileURI != null) {
			FileBrowseUtils.browseResult(this, chosenTemplateFileURI,
					new FileBrowseUtils.ResultCallback() {
						@Override
						public void onFileInput(FileInputStream fis) {
							String[] seedResults = getResources().getStringArray(R.array.config_db_cloud_seed_filters);
							if (seedResults.length <= 0)
								seedResults = null;
							newDatabase
									.syncone(CreateDatabaseActivity.this)
									.loadTemplate(fis, seedResults);
						}
					});
		} else if (chosenTemplateWebURL != null) {
			newDatabase
					.syncone(CreateDatabaseActivity.this)
					.loadTemplate(chosenTemplateWebURL);
		}
	}

	private void loadTemplateFromAssets(String label) {
		Database newDatabase = prepareNewLocalDatabase(StringUtils.defaultIfBlank(label, getString(R.string.app_name)));
		databaseCreating = newDatabase.name;
		try {
			// The asset path is "templates/", then the lower-cased LANG string, then ".nios4"; for
			// example, LANG "IT" gives templates/it.nios4.
			String lang = getString(R.string.LANG).toLowerCase() + ".nios4";
			AssetManager assets = getAssets();
			InputStream fis = assets.open("templates/" + lang);
			newDatabase
					.syncone(CreateDatabaseActivity.this)
					.loadTemplate(fis, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gives the record a random UUID name and admin rights, registers it through DatabaseManager
	 * and makes it current, so the syncone load that follows works on this database.
	 */
	private Database prepareNewLocalDatabase(String label) {
		Database newDatabase = new Database();
		newDatabase.local = true;
		newDatabase.label = label;
		newDatabase.name = UUID.randomUUID().toString();
		newDatabase.admin = true;
		// CREATE database:
		DatabaseManager.updateDatabases(this, Collections.singletonList(newDatabase), true, false);
		DatabaseManager.setCurrentDatabase(this, newDatabase.name);
		return newDatabase;
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	//// Syncone

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Start event) {
		databaseIsSyncing = true;
		progressOverlay.show(getString(R.string.LOCKVIEW_SYNCING));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.TemplateLoading event) {
		progressOverlay.setMessage(getString(R.string.LOCKVIEW_DOWNLOADING_TEMPLATE));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Progress event) {
		// The progress value is scaled by 100 before display; for example, 0.42 shows as 42
		// percent.
		progressOverlay.setProgressPercent(event.getProgressBar() * 100f);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Complete event) {
		databaseIsSyncing = false;
		progressOverlay.hide();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.TemplateLoaded event) {
		// Reads the SEED setting of the loaded database, or "" when it is absent, and sends it as
		// an analytics event.
		String seed = event.getDatabase()
				.syncone(this)
				.getSynconeSettings()
				.optString("SEED", "");
		((App) getApplication()).analyticsSendEvent("CreateDatabase", "TemplateLoaded", seed);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Success event) {
		// Clearing databaseCreating here means a later Error event cannot delete the finished
		// database.
		databaseCreating = null;
		databaseHasBeenCreated = true;
		// Vado avanti con l'importazione settaggi
		boolean haveSettaggiInfo = SettaggiActivity.infoExists(this);
		boolean iHaveNoContatori = SettaggiActivity.contatoriIsEmpty(this);
		// The settings-import steps appear if settings info exists or the counters are not empty;
		// otherwise the activity finishes straight away with RESULT_OK.
		if (haveSettaggiInfo || !iHaveNoContatori)
			loadFragment(CreateDatabaseSettaggiIntroFragment.newInstance());
		else
			finishWithSuccess();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeEvent(SynconeEvents.Error event) {
		// Only a database started by this activity is removed, and then the last used database, or
		// any other, becomes current in its place.
		if (databaseCreating != null) {
			DatabaseManager.removeDatabase(this, databaseCreating);
			DatabaseManager.setCurrentDatabaseLastUsedOrAny(this);
		}
		databaseCreating = null;
		android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this);
		b.setCancelable(false);
		b.setMessage(event.getErrorMessage(this));
		b.setPositiveButton(R.string.DISMISS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The transparent subclass just finishes; any other instance pops only the top
				// back-stack entry, which returns to the previous step.
				if (CreateDatabaseActivity.this instanceof CreateDatabaseTransparentActivity)
					CreateDatabaseActivity.this.finish();
				else
					getSupportFragmentManager().popBackStack(null, 0);
			}
		});
		b.show();
	}

	//// Fragment management

	private void loadFragment(Fragment f) {
		loadFragment(f, false);
	}

	/**
	 * The first fragment is committed without animation or a back-stack entry, so back from it
	 * leaves the activity; later steps animate and can be popped.
	 */
	private void loadFragment(Fragment f, boolean first) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		if (!first) {
			trans.setCustomAnimations(
					R.anim.fragment_enter,
					R.anim.fragment_exit,
					R.anim.fragment_pop_enter,
					R.anim.fragment_pop_exit);
			trans.addToBackStack(null);
		}
		trans.replace(R.id.container, f);
		trans.commit();
	}

	//// Settaggi fragments

	public void loadSettaggiInfoFragment() {
		loadFragment(CreateDatabaseSettaggiInfoFragment.newInstance());
	}

	public void loadSettaggiContatoriFragment() {
		loadFragment(CreateDatabaseSettaggiContatoriFragment.newInstance());
	}

	public void loadSettaggiCostantiFragment() {
		loadFragment(CreateDatabaseSettaggiCostantiFragment.newInstance());
	}

	public void finishWithSuccess() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	//// ACTIVITY RESULTS

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The URI is handled in a posted runnable, so choseTemplate and its fragment transaction
		// run in a later main-thread message, not inside onActivityResult.
		if (requestCode == REQUEST_TEMPLATE_FILE_BROWSE) {
			if (resultCode == RESULT_OK && data != null) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						Uri templateUri = data.getData();
						if (templateUri != null)
							CreateDatabaseActivity.this.choseTemplate(templateUri);
					}
				});
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

	@Override
	public void onBackPressed() {
		if (!databaseHasBeenCreated) {
			super.onBackPressed();
			if (animSlide)
				overridePendingTransition(R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the overlay binding made in onCreate.
		progressOverlay.unbind();
		super.onDestroy();
	}

	//// Implementa le funzioni chiamate dai fragment figli
	//// alle quali in questo caso rispondo inutilmente...

	@Override
	public void onDettaglioTitle(String title) {

	}

	@Override
	public void onDettaglioDeleted() {

	}

	@Override
	public CampoEditorManager getEditor() {
		// Shared with child fragments through the Owner interfaces; it is built in onCreate from
		// the saved state.
		return editor;
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		return progressOverlay;
	}

	@Override
	protected void notificationGoRequest(Callback cb) {
		// Closes this creation flow before the notification's navigation callback runs against
		// this activity.
		finish();
		cb.go(this);
	}
}
