package info.done.nios4.moduli.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import info.done.nios4.R;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.syncone.SynconeEvents;

import java.util.Calendar;

/**
 * The agenda module: a calendar; a tapped day opens the dialog of that day's events, which loads
 * and reloads them itself.
 */
public class ModuloAgendaFragment extends ModuloFragment implements CalendarView.OnDateChangeListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modulo_agenda, container, false);
		((CalendarView)view.findViewById(R.id.calendar)).setOnDateChangeListener(this);
		return view;
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month, dayOfMonth);
		EventsDialogFragment dialog = EventsDialogFragment.newInstance(day.getTime());
		dialog.setOwner(this);
		dialog.show(getChildFragmentManager(), "events");
	}

	/**
	 * The calendar shows no records: nothing to load or clear here.
	 */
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
