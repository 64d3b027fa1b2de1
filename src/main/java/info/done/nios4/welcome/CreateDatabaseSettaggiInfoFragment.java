/*
 * Wizard step that edits the info table through an embedded DettaglioFragment. On first creation
 * it queries the current database for info rows and opens the first one for editing, or a new
 * record when there is none. It hides the form's tabs and bottom toolbar, switches off its own
 * list scrolling, and adds it to R.id.container. proceed saves pending changes, then moves on to
 * counters, constants or the end of the wizard, taking the first of these that has content.
 */
package info.done.nios4.welcome;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.editing.FragmentSaveableWithChanges;
import info.done.nios4.editing.dettaglio.DettaglioFragment;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.settaggi.SettaggiActivity;

import java.util.List;

public class CreateDatabaseSettaggiInfoFragment extends TransparentFragment {

    private Unbinder unbinder;

    public static CreateDatabaseSettaggiInfoFragment newInstance() {
        return new CreateDatabaseSettaggiInfoFragment();
    }

    NestedScrollView mainScroll;

    private DettaglioFragment dettaglioFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_info, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            // Edit the existing info record if there is one, otherwise create a new one
            List<ContentValues> modelInfo = DatabaseManager.getCurrentSynconeNN(requireContext()).modelForTable("info", null, null, null, null);
            // Only the first row is used, and its gguid identifies the record to open. For
            // example, one row opens that record for editing, while zero rows open a blank new
            // "info" record.
            if (modelInfo.size() > 0) {
                String contatoreId = modelInfo.get(0).getAsString("gguid");
                dettaglioFragment = DettaglioFragment.newInstanceForEditing("info", contatoreId);
            } else {
                dettaglioFragment = DettaglioFragment.newInstanceForNew("info", null, null);
            }

            // Applied before the commit, while the fragment is not yet attached. The content list
            // is made non-scrollable because the page's own NestedScrollView does the scrolling.
            dettaglioFragment.setTabsVisibility(false);
            dettaglioFragment.setPanelContentListScrollable(false);
            dettaglioFragment.setToolbarBottomVisibility(false);
            dettaglioFragment.setForceSchemesPhone(true);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, dettaglioFragment)
                    .commit();
        } else {
            // On restore the configuration above is not applied again; the re-created instance is
            // only looked up, so it is not added twice.
            dettaglioFragment = (DettaglioFragment) getChildFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scrolls immediately and again after layout. The posted run checks for null because
        // onDestroyView may have cleared mainScroll before it runs.
        mainScroll.fullScroll(View.FOCUS_UP);
        mainScroll.post(new Runnable() {
            @Override
            public void run() {
                if (mainScroll != null) {
                    mainScroll.fullScroll(View.FOCUS_UP);
                }
            }
        });

        if (getActivity() != null) {
            ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: settaggio info");
        }
    }

    void proceed() {
        // Saves first, and the callback re-enters proceed, which checks hasChanges again before
        // choosing the next step.
        if (dettaglioFragment != null && dettaglioFragment.hasChanges()) {
            dettaglioFragment.save(new FragmentSaveableWithChanges.SaveCallback() {
                @Override
                public void onSaved() {
                    proceed();
                }
            });
            return;
        }

        // Chooses the first non-empty step. For example, with no counters but some constants it
        // loads the constants step, and with neither it finishes.
        if (!SettaggiActivity.contatoriIsEmpty(requireContext())) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiContatoriFragment();
        } else if (!SettaggiActivity.costantiIsEmpty(requireContext())) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiCostantiFragment();
        } else {
            ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views and the proceed listener; a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

}
