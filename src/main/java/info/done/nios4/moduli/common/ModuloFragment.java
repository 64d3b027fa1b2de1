package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A module of the launcher, made for one so_forms row of the current database. It loads when
 * started, and reloads on the updates it accepts while started.
 */
public abstract class ModuloFragment extends Fragment {

	/**
	 * Makes this the module of the so_forms row with the given gguid.
	 */
	public ModuloFragment forModulo(String moduloGguid) {
		Bundle args = new Bundle();
		args.putString("modulo_gguid", moduloGguid);
		setArguments(args);
		return this;
	}

	public abstract void load();

	public abstract void clear();

	public abstract void refreshScriptsAzioneProgrammaUI();

	public abstract boolean needReloadAfterSynconeDidUpdate(SynconeEvents.DidUpdate event);

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
		reload();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSynconeDidUpdate(SynconeEvents.DidUpdate event) {
		if (needReloadAfterSynconeDidUpdate(event))
			reload();
	}

	private void reload() {
		load();
		refreshScriptsAzioneProgrammaUI();
	}

	public String getTableName() {
		ContentValues modulo = getModuloInfo();
		return modulo != null ? modulo.getAsString("tablename") : null;
	}

	/**
	 * The module's so_forms row, or null.
	 */
	public ContentValues getModuloInfo() {
		Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
		String gguid = getArguments() != null ? getArguments().getString("modulo_gguid") : null;
		return syncone != null && gguid != null ? syncone.modelForTable("so_forms", gguid) : null;
	}

	/**
	 * The so_tables row of the module's table, or null.
	 */
	public ContentValues getTableInfo() {
		String table = getTableName();
		Syncone syncone = DatabaseManager.getCurrentSyncone(getContext());
		if (table == null || syncone == null)
			return null;
		return Syncone.getFirst(syncone.modelForTable("so_tables", null, null, "tablename = ? COLLATE NOCASE", new String[]{table}));
	}

	public boolean getEli() {
		return false;
	}

	public int getArc() {
		return 0;
	}
}
