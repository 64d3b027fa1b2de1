/*
 * Hosts one DettaglioFragment for a record and acts as its Owner. The record is either an existing
 * one, found by table and gguid, or a new one seeded with values. The activity sets the title the
 * fragment reports, finishes when the record is deleted, and lends the fragment its
 * CampoEditorManager and progress overlay. Back asks whether to save whenever the fragment reports
 * unsaved changes.
 */
package info.done.nios4.editing.dettaglio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import info.done.nios4.R;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A record of a table in a DettaglioFragment: titled by the record, closed after a delete.
 */
public class DettaglioActivity extends AppCompatActivity implements DettaglioFragment.Owner {

	private CampoEditorManager editor;
	private ProgressOverlayUtil progressOverlay;
	private DettaglioFragment fragment;

	public static void startActivityForEditing(Context context, String table, String gguid) {
		context.startActivity(new Intent(context, DettaglioActivity.class)
				.putExtra("table", table)
				.putExtra("gguid", gguid));
	}

	/**
	 * The map is copied into a HashMap so it can travel as a Serializable extra; a null map leaves
	 * the extra out, and the fragment then starts from an empty record.
	 */
	public static void startActivityForNew(Context context, String table, Map<String, Object> values, String unused) {
		Intent intent = new Intent(context, DettaglioActivity.class).putExtra("table", table);
		if (values != null)
			intent.putExtra("values", new HashMap<>(values));
		context.startActivity(intent);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_database);
		// Made on every creation, including after recreation, because the fragment's onStart
		// registers itself as this editor's listener.
		editor = new CampoEditorManager(this, savedInstanceState);
		progressOverlay = new ProgressOverlayUtil(this, findViewById(R.id.progress_overlay));
		// A fragment is added only on a first creation; after recreation the fragment manager has
		// restored it, so it is looked up in the container instead of adding a second copy.
		if (savedInstanceState == null) {
			String table = getIntent().getStringExtra("table");
			String gguid = getIntent().getStringExtra("gguid");
			// A gguid in the intent means editing; without one, the fragment makes up a new gguid
			// itself.
			fragment = gguid != null ? DettaglioFragment.newInstanceForEditing(table, gguid)
					: DettaglioFragment.newInstanceForNew(table, (Map<String, Object>) getIntent().getSerializableExtra("values"), null);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		} else {
			fragment = (DettaglioFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public void onBackPressed() {
		// With no unsaved changes, back behaves as usual.
		if (!fragment.hasChanges()) {
			super.onBackPressed();
			return;
		}
		// OK finishes only once the save callback runs, so the record is written first; Cancel
		// finishes at once and drops the edits.
		new AlertDialog.Builder(this)
				.setMessage(R.string.DETTAGLIO_SAVE_CHANGES)
				.setPositiveButton(R.string.OK, (dialog, which) -> fragment.save(this::finish))
				.setNegativeButton(R.string.CANCEL, (dialog, which) -> finish())
				.show();
	}

	@Override
	public void onDettaglioTitle(String title) {
		setTitle(title);
	}

	@Override
	public void onDettaglioDeleted() {
		finish();
	}

	@Override
	public CampoEditorManager getEditor() {
		return editor;
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		return progressOverlay;
	}
}
