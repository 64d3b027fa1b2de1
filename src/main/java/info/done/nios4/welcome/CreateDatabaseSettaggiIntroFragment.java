/*
 * Opening screen of the settings part of the database creation wizard. When attached, it records
 * whether info exists and whether counters and constants are empty. It shows the info and counters
 * tips only when those steps will appear. proceed walks to the first step that has content, while
 * skip goes straight to constants or to the end.
 */
package info.done.nios4.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.ViewUtils;

public class CreateDatabaseSettaggiIntroFragment extends TransparentFragment {

    private Unbinder unbinder;

    public static CreateDatabaseSettaggiIntroFragment newInstance() {
        return new CreateDatabaseSettaggiIntroFragment();
    }

    ScrollView mainScroll;

    View tipInfo;

    View tipContatori;

    /**
     * Read once in onAttach and not refreshed afterwards, so the tips and both buttons act on the
     * values from attach time.
     */
    private boolean infoExists;
    private boolean contatoriIsEmpty;
    private boolean costantiIsEmpty;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read here, before onCreateView, so the tip visibility set there can use them.
        infoExists = SettaggiActivity.infoExists(context);
        contatoriIsEmpty = SettaggiActivity.contatoriIsEmpty(context);
        costantiIsEmpty = SettaggiActivity.costantiIsEmpty(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_settaggi_intro, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The two tips use opposite senses: tipInfo shows when info exists, and tipContatori shows
        // when counters are not empty.
        ViewUtils.setVisibility(tipInfo, infoExists);
        ViewUtils.setVisibility(tipContatori, !contatoriIsEmpty);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A second scroll is posted for after layout. The null check covers a run that happens
        // after unbinding has cleared mainScroll.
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
            ((App)getActivity().getApplication()).analyticsSendScreen("Crea database: intro settaggi");
        }
    }

    void skip() {
        // Skipping bypasses the info and counters steps but still offers constants when there are
        // any.
        if (!costantiIsEmpty) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiCostantiFragment();
        } else {
            ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
        }
    }

    void proceed() {
        // Steps are tried in this order: info, counters, constants, finish. For example, with no
        // info, empty counters and some constants, this loads the constants step.
        if (infoExists) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiInfoFragment();
        } else if (!contatoriIsEmpty) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiContatoriFragment();
        } else if (!costantiIsEmpty) {
            ((CreateDatabaseActivity)requireActivity()).loadSettaggiCostantiFragment();
        } else {
            ((CreateDatabaseActivity)requireActivity()).finishWithSuccess();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the three view fields and both click listeners; unbinding twice throws
        // IllegalStateException.
        unbinder.unbind();
    }

}
