package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import info.done.syncone.SynconeEvents;

// TODO skeleton (issue 8)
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

	public String getTableName() {
		throw new UnsupportedOperationException();
	}

	public ContentValues getModuloInfo() {
		throw new UnsupportedOperationException();
	}

	public ContentValues getTableInfo() {
		throw new UnsupportedOperationException();
	}

	public boolean getEli() {
		return false;
	}

	public int getArc() {
		return 0;
	}
}
