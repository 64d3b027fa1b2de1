package info.done.nios4.moduli.agenda;

import info.done.nios4.moduli.common.ModuloFragment;
import info.done.syncone.SynconeEvents;

// TODO skeleton (issue 8)
public class ModuloAgendaFragment extends ModuloFragment {

	@Override
	public void load() {
	}

	@Override
	public void clear() {
	}

	@Override
	public void refreshScriptsAzioneProgrammaUI() {
	}

	@Override
	public boolean needReloadAfterSynconeDidUpdate(SynconeEvents.DidUpdate event) {
		return false;
	}
}
