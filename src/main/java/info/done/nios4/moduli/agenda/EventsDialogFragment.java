/*
 * Shows one day's agenda entries in a dialog for the table of an owning module fragment.
 * newInstance stores the day as milliseconds in the arguments. The owner must be handed in through
 * setOwner and is not kept in the arguments, so a dialog recreated without it dismisses itself in
 * onActivityCreated. The adapter, built from the owner's table name, module info and eli and arc
 * values, loads in onStart and again whenever an update event names the owner's table. Tapping an
 * entry opens it for editing, and the bottom button starts a new entry prefilled for this day.
 */
package info.done.nios4.moduli.agenda;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventsDialogFragment extends DialogFragment {
    TextView title;
    ListView list;
    View listEmpty;
    View toolbarBottom;
    TextView newInsertionButton;

    /**
     * Created in onActivityCreated only when an owner is set; it stays null otherwise, which
     * onStart checks.
     */
    private EventsAdapter adapter;

    private Date date;
    private ModuloFragment owner;
    private Unbinder unbinder;

    public static EventsDialogFragment newInstance(Date date) {
        EventsDialogFragment fragment = new EventsDialogFragment();
        Bundle args = new Bundle();
        args.putLong("date", date.getTime());
        fragment.setArguments(args);
        return fragment;
    }

    public void setOwner(ModuloFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set only by newInstance, so a fragment created any other way has none
        // to read here.
        date = new Date(getArguments().getLong("date"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modulo_agenda_eventi, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The title is the dialog's day formatted in the medium date mode.
        title.setText(SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.MEDIUM, true, false).format(date));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's own title bar, since the layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an owner there is no table to list, so the dialog closes before building the
        // adapter.
        if (owner == null) {
            dismiss();
            return;
        }

        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getActivity());
        adapter = new EventsAdapter(getContext(), syncone, date, owner.getTableName(), owner.getModuloInfo(), owner.getEli(), owner.getArc());
        list.setAdapter(adapter);
        list.setEmptyView(listEmpty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getContext() != null) {
                    // Opens the tapped entry by its gguid in the owner's table; the context check
                    // skips the tap once the dialog has been detached.
                    String guid = adapter.getItem(position).getAsString("gguid");
                    DettaglioActivity.startActivityForEditing(getContext(), owner.getTableName(), guid);
                }
            }
        });

        refreshToolbarVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            // Reloading on every start refreshes the list after returning from an edit or
            // new-entry screen.
            adapter.load();
        }
        // Registration pairs with the unregister in onStop, so update events arrive only while the
        // dialog is started.
        EventBus.getDefault().register(this);
    }

    private void refreshToolbarVisibility() {
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(getActivity());
        // Without table info no permission check is possible, and the toolbar stays hidden.
        SynconeTable tabella = owner.getTableInfo() != null ? new SynconeTable(owner.getTableInfo()) : null;
        if (tabella != null && syncone.isUserAllowed(tabella.getPermessiEditazione())) {
            toolbarBottom.setVisibility(View.VISIBLE);
            newInsertionButton.setText(tabella.getEtichettaNuovo());
        } else {
            toolbarBottom.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeDidUpdate(SynconeEvents.DidUpdate event) {
        // Only updates to the owner's table refresh permissions and reload the list; the owner
        // check covers a dialog that has none.
        if (owner != null && event.didUpdateTable(owner.getTableName())) {
            refreshToolbarVisibility();
            adapter.load();
        }
    }

    /**
     * Prefills eli and arc from the owner, and the adapter's start and end fields with the
     * dialog's day.
     */
    void newInsertion() {
        Map<String, Object> prepopulate = new HashMap<>();
        prepopulate.put("eli", owner.getEli());
        prepopulate.put("arc", owner.getArc());

        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        // Date.getYear counts from 1900, hence the offset. Calendar.set with year, month and day
        // keeps the current time of day, so tapping at 09:30 for day D gives a start of D 09:30
        // and an end of D 10:30.
        calendarStart.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        calendarEnd.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        calendarEnd.add(Calendar.HOUR, 1);

        prepopulate.put(adapter.getCampoDataInizio(), SynconeUtils.getTidFromDate(calendarStart.getTime()));
        prepopulate.put(adapter.getCampoDataFine(), SynconeUtils.getTidFromDate(calendarEnd.getTime()));

        if (getContext() != null) {
            DettaglioActivity.startActivityForNew(requireContext(), owner.getTableName(), prepopulate, null);
        }
    }

    @Override
    public void onStop() {
        // Unregistering here mirrors the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and the new-insertion listener.
        unbinder.unbind();
    }
}
