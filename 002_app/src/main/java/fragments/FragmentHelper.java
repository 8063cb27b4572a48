/*
 * Static helpers for the screen's fragment manager. Each change is committed now while allowing
 * state loss, so it takes effect at once even after the state was saved.
 */
package fragments;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions of the main screen, committed at once.
 */
public class FragmentHelper {
    public static void replace(FragmentManager manager, Fragment fragment, String tag, int containerId) {
        manager.beginTransaction().replace(containerId, fragment, tag).commitNowAllowingStateLoss();
    }

    /** Removes every fragment. */
    public static void clear(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        // All fragments are removed in one transaction, committed once.
        for (Fragment fragment : manager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public static boolean isEmpty(FragmentManager manager) {
        return manager.getFragments().isEmpty();
    }

    /** Closes the dialog fragment with the tag, if one shows. */
    public static void dismiss(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        // A missing tag, or a fragment that is not a dialog, does nothing.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
