package info.done.nios4.welcome;

import android.support.v4.app.Fragment;

/**
 * The base of the database creation steps, which show over the activity's background.
 */
public class TransparentFragment extends Fragment {
}
