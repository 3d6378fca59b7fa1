package meteor.test.and.grade.internet.connection.speed.interfaces;

import androidx.fragment.app.Fragment;

/**
 * The activity hosting the tabs' fragments: each fragment reports itself once its view is made.
 */
public interface FragmentHost {
    void onFragmentCreated(Fragment fragment);
}
