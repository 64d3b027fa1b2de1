/*
 * Decides on each resume what the launcher shows. With no current database it opens
 * CreateDatabaseActivity, and a result other than OK finishes this activity. With a database it
 * loads that database's home and agenda forms from so_forms and lists their labels in an action
 * bar spinner; picking one puts a home or agenda module fragment in the container. loadedDatabase
 * remembers what is loaded, so the list is reloaded only when the current database has changed.
 */
package info.done.nios4.moduli;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.agenda.ModuloAgendaFragment;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.reminders.PushNotificationReceiverActivity;
import info.done.nios4.welcome.CreateDatabaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: with no current database it starts the database creation; with one, it shows its
 * home and agenda modules, picked from a spinner in the action bar.
 */
public class ModuliActivity extends PushNotificationReceiverActivity {
	private static final int REQUEST_CREATE_DATABASE = 8100;

	private String loadedDatabase = null;
	private final List<ContentValues> moduli = new ArrayList<>();
	private ContentValues shown = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moduli);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Database database = DatabaseManager.getCurrentDatabase(this);
		if (database == null) {
			// The empty string marks that creation was already requested, so later resumes with
			// still no database don't start it again; null means nothing has loaded yet.
			if (loadedDatabase == null || !loadedDatabase.isEmpty()) {
				loadedDatabase = "";
				startActivityForResult(new Intent(this, CreateDatabaseActivity.class), REQUEST_CREATE_DATABASE);
			}
		} else if (!database.name.equals(loadedDatabase)) {
			loadedDatabase = database.name;
			loadModuli(database);
		}
	}

	private void loadModuli(Database database) {
		moduli.clear();
		// Forms come in rowid order, and their list index matches the spinner position used by
		// onItemSelected.
		moduli.addAll(database.syncone(this).modelForTable("so_forms", null, "rowid", "type IN ('home', 'agenda')", null));
		List<String> labels = new ArrayList<>();
		for (ContentValues modulo : moduli)
			labels.add(modulo.getAsString("label"));
		ActionBar actionBar = getSupportActionBar();
		Spinner spinner = new Spinner(actionBar.getThemedContext());
		spinner.setId(R.id.moduli_spinner);
		spinner.setAdapter(new ArrayAdapter<>(actionBar.getThemedContext(), android.R.layout.simple_spinner_dropdown_item, labels));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showModulo(moduli.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		actionBar.setTitle(database.label);
		// The spinner is shown only when there is at least one form; with none, a module still
		// shown from the previous database is removed.
		actionBar.setDisplayShowCustomEnabled(!moduli.isEmpty());
		actionBar.setCustomView(spinner);
		// The first form is shown at once; selecting that same form later is ignored by
		// showModulo.
		if (!moduli.isEmpty())
			showModulo(moduli.get(0));
		else if (shown != null) {
			shown = null;
			getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.container)).commit();
		}
	}

	private void showModulo(ContentValues modulo) {
		// Forms are compared by identity, so after the list is reloaded every form counts as new
		// and is shown again when selected.
		if (modulo == shown)
			return;
		shown = modulo;
		ModuloFragment fragment = "agenda".equals(modulo.getAsString("type"))
				? new ModuloAgendaFragment() : ModuloHomeFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment.forModulo(modulo.getAsString("gguid")))
				.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-OK result from the creation screen finishes; after OK, onResume loads the new
		// current database.
		if (requestCode == REQUEST_CREATE_DATABASE && resultCode != RESULT_OK)
			finish();
	}
}
