/*
 * Shows the current database's settings as a bar of tabs over one fragment container: Info (the
 * info record, edited through DettaglioFragment), counters and constants (edited by
 * SettaggiEditorFragment subclasses). A tab exists only when its part has something to edit, and
 * the chosen tab survives recreation through the "tab" state key or comes from the "initial_tab"
 * extra. Switching tab and Back both go through saveThen, so pending edits are saved first, and a
 * save that does not call back leaves the user where they are.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.ProgressOverlayUtil;
import info.done.syncone.Syncone;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the current database, one tab per part that has something to edit. Leaving a
 * part (Back or another tab) saves its changes first.
 */
public class SettaggiActivity extends AppCompatActivity implements DettaglioFragment.Owner {

	/**
	 * The order here decides the tab order, and TAB_LABELS is read by ordinal, so both lists must
	 * stay in the same order.
	 */
	public enum Tabs {
		INFO, CONTATORI, COSTANTI
	}

	private static final int[] TAB_LABELS = {R.string.SETTAGGI_INFO, R.string.SETTAGGI_CONTATORI, R.string.SETTAGGI_COSTANTI};

	/**
	 * Only the tabs that are present, in bar order: tabsBar child i is the view for tabs.get(i).
	 */
	private final List<Tabs> tabs = new ArrayList<>();
	/**
	 * The tab being shown; null until the first show, or for good when no tab exists.
	 */
	private Tabs shown;
	private LinearLayout tabsBar;
	private CampoEditorManager editor;

	/**
	 * The current database has an info table.
	 */
	public static boolean infoExists(Context context) {
		return DatabaseManager.getCurrentSynconeNN(context).tableExists("info");
	}

	public static boolean contatoriIsEmpty(Context context) {
		// Loads every row of the table just to test for emptiness.
		return DatabaseManager.getCurrentSynconeNN(context).modelForTable("so_counters", null, null, null, null).isEmpty();
	}

	public static boolean costantiIsEmpty(Context context) {
		return DatabaseManager.getCurrentSynconeNN(context).modelForTable("so_constants", null, null, null, null).isEmpty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settaggi);
		setTitle(R.string.SETTAGGI);
		// The editor manager gets the saved state so DettaglioFragment can restore its field
		// editors.
		editor = new CampoEditorManager(this, savedInstanceState);
		tabsBar = findViewById(R.id.tabs);
		if (infoExists(this))
			tabs.add(Tabs.INFO);
		if (!contatoriIsEmpty(this))
			tabs.add(Tabs.CONTATORI);
		if (!costantiIsEmpty(this))
			tabs.add(Tabs.COSTANTI);
		// 12dp turned into pixels: at density 2.0 this gives 24 px on each side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (final Tabs tab : tabs) {
			TextView v = new TextView(this);
			v.setText(TAB_LABELS[tab.ordinal()]);
			v.setGravity(Gravity.CENTER);
			v.setPadding(padding, padding, padding, padding);
			v.setOnClickListener(view -> {
				// A tap on the tab already shown does nothing; otherwise the open part is saved
				// before the new one is loaded.
				if (tab != shown)
					saveThen(() -> show(tab, true));
			});
			// Width 0 with weight 1 shares the bar equally among the tabs.
			tabsBar.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// With no tab nothing is shown, and shown stays null, so onSaveInstanceState stores no
		// tab.
		if (tabs.isEmpty())
			return;
		// A name that matches no present tab, or no name at all, falls back to the first tab; for
		// example "COSTANTI" on a database with empty so_constants opens the first tab.
		String initial = savedInstanceState != null ? savedInstanceState.getString("tab") : getIntent().getStringExtra("initial_tab");
		Tabs first = tabs.get(0);
		for (Tabs tab : tabs)
			if (tab.name().equals(initial))
				first = tab;
		// After recreation the fragment manager restores the part
		show(first, savedInstanceState == null);
	}

	/**
	 * Recolours every tab: the chosen one gets a primary background and white text, the others a
	 * transparent background and primary text. With load true it replaces the container's fragment
	 * with a new one for the tab.
	 */
	private void show(Tabs tab, boolean load) {
		shown = tab;
		int primary = ContextCompat.getColor(this, R.color.primary);
		for (int i = 0; i < tabs.size(); i++) {
			TextView v = (TextView) tabsBar.getChildAt(i);
			v.setBackgroundColor(tabs.get(i) == tab ? primary : Color.TRANSPARENT);
			v.setTextColor(tabs.get(i) == tab ? Color.WHITE : primary);
		}
		if (load)
			getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment(tab)).commit();
	}

	private Fragment newFragment(Tabs tab) {
		if (tab == Tabs.CONTATORI)
			return ContatoriEditorFragment.newInstance();
		if (tab == Tabs.COSTANTI)
			return CostantiEditorFragment.newInstance();
		// The first info row is edited if there is one; an empty info table opens a new record
		// instead.
		ContentValues info = Syncone.getFirst(DatabaseManager.getCurrentSynconeNN(this).modelForTable("info", null, null, null, null));
		DettaglioFragment dettaglio = info != null
				? DettaglioFragment.newInstanceForEditing("info", info.getAsString("gguid"))
				: DettaglioFragment.newInstanceForNew("info", null, null);
		// The detail is shown embedded in this screen: its own tabs, bottom toolbar and list
		// scrolling are turned off and the phone layout is forced.
		dettaglio.setTabsVisibility(false);
		dettaglio.setPanelContentListScrollable(false);
		dettaglio.setToolbarBottomVisibility(false);
		dettaglio.setForceSchemesPhone(true);
		return dettaglio;
	}

	/**
	 * Runs next at once when the shown fragment has nothing to save or cannot save. Otherwise next
	 * runs only from the save callback, so a save that stops on invalid data keeps the current tab
	 * open and blocks Back.
	 */
	private void saveThen(Runnable next) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
		if (f instanceof FragmentSaveableWithChanges && ((FragmentSaveableWithChanges) f).hasChanges())
			((FragmentSaveableWithChanges) f).save(next::run);
		else
			next.run();
	}

	@Override
	public void onBackPressed() {
		saveThen(super::onBackPressed);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (shown != null)
			outState.putString("tab", shown.name());
	}

	@Override
	public void onDettaglioTitle(String title) {
	}

	@Override
	public void onDettaglioDeleted() {
		// Deleting the info record closes the settings.
		finish();
	}

	@Override
	public CampoEditorManager getEditor() {
		return editor;
	}

	@Override
	public ProgressOverlayUtil getProgressOverlay() {
		return null;
	}
}
