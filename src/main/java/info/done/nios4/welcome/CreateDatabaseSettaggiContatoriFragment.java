/*
 * Wizard step where the user edits counters inside an embedded ContatoriEditorFragment hosted in
 * R.id.container. The editor is created once and looked up again after a restore. onStart scrolls
 * the page to the top and reports the screen to analytics. proceed, wired to the proceed button by
 * the view binding, saves pending edits first and then asks CreateDatabaseActivity to show the
 * constants step or finish the wizard.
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
import info.done.nios4.settaggi.ContatoriEditorFragment;
import info.done.nios4.settaggi.SettaggiActivity;

public class CreateDatabaseSettaggiContatoriFragment extends TransparentFragment {

    private Unbinder unbinder;

    public static CreateDatabaseSettaggiContatoriFragment newInstance() {
        return new CreateDatabaseSettaggiContatoriFragment();
    }

    /**
     * Filled from R.id.main_scroll by the view binding and set back to null when onDestroyView
     * unbinds.
     */
    NestedScrollView mainScroll;

    private ContatoriEditorFragment contatoriEditorFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_contatori, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new editor is added only on a fresh start. After a restore the child fragment manager
        // has already re-created the child, so it is fetched from the container instead of adding
        // a second one.
        if (savedInstanceState == null) {
            contatoriEditorFragment = ContatoriEditorFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.container, contatoriEditorFragment)
                    .commit();
        } else {
            contatoriEditorFragment = (ContatoriEditorFragment) getChildFragmentManager().findFragmentById(R.id.container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scrolls now and again after the next layout pass, because the content may not be
        // measured yet. The posted run checks for null because onDestroyView may clear the field
        // before it executes.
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
            ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: settaggio contatori");
        }
    }

    void proceed() {
        // Pending edits are saved first. The callback re-enters proceed, which checks hasChanges
        // again and moves on only once nothing is left to save.
        if (contatoriEditorFragment != null && contatoriEditorFragment.hasChanges()) {
            contatoriEditorFragment.save(new FragmentSaveableWithChanges.SaveCallback() {
                @Override
                public void onSaved() {
                    proceed();
                }
            });
            return;
        }

        // The constants step is shown only when there are constants to edit; otherwise the wizard
        // ends here.
        if (!SettaggiActivity.costantiIsEmpty(requireContext())) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiCostantiFragment();
        } else {
            ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mainScroll and the proceed listener; a second unbind would throw
        // IllegalStateException.
        unbinder.unbind();
    }

}
