/*
 * Last wizard step, where the user edits constants inside an embedded CostantiEditorFragment
 * hosted in R.id.container. The editor is created once and found again after a restore. onStart
 * scrolls to the top and sends an analytics screen event. proceed, wired by the view binding,
 * saves pending changes and then tells CreateDatabaseActivity to finish with success.
 */
package info.done.nios4.welcome;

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
import info.done.nios4.settaggi.CostantiEditorFragment;

public class CreateDatabaseSettaggiCostantiFragment extends TransparentFragment {

    private Unbinder unbinder;

    public static CreateDatabaseSettaggiCostantiFragment newInstance() {
        return new CreateDatabaseSettaggiCostantiFragment();
    }

    NestedScrollView mainScroll;

    private CostantiEditorFragment costantiEditorFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_costanti, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh start adds the editor. On restore the fragment manager has already
        // re-created it, so it is looked up to avoid a duplicate child.
        if (savedInstanceState == null) {
            costantiEditorFragment = CostantiEditorFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, costantiEditorFragment)
                    .commit();
        } else {
            costantiEditorFragment = (CostantiEditorFragment) getChildFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A second scroll is posted for after layout. It guards against null because unbinding may
        // have cleared mainScroll by the time it runs.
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
            ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: settaggio costanti");
        }
    }

    void proceed() {
        // Unsaved edits are saved first, and the callback calls proceed again to re-check. With
        // nothing left to save, the wizard finishes directly, since no later step follows.
        if (costantiEditorFragment != null && costantiEditorFragment.hasChanges()) {
            costantiEditorFragment.save(new FragmentSaveableWithChanges.SaveCallback() {
                @Override
                public void onSaved() {
                    proceed();
                }
            });
            return;
        }

        ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases mainScroll and the proceed listener; calling unbind twice throws
        // IllegalStateException.
        unbinder.unbind();
    }

}
