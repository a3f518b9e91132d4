/*
 * All three entry points end in the FragmentManager overload, so a page's children can be asked
 * through its own child manager in the same way. In that overload, the pages answer in turn and
 * the back stack is popped only when none consumes the press.
 */
package com.veldarel.appbase.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.veldarel.appbase.app.BaseSupportFragment;

import java.util.List;

/**
 * Back press handling: the visible pages are asked first, top-most first; then the back stack is
 * popped. Returns false when nothing took the press.
 */
public class BackHandlerHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        // Uses the child manager, for pages nested inside this fragment.
        return handleBackPress(fragment.getChildFragmentManager());
    }

    public static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // Walks from the end of the list; with fragments [A, B] both visible, B is asked before A.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Hidden pages, fragments of other types and null list entries all fail this test and
            // are skipped.
            if (fragment instanceof BaseSupportFragment && fragment.isVisible()) {
                BaseSupportFragment page = (BaseSupportFragment) fragment;
                // The || short-circuits, so onBackPressedEx runs only when onBackPressed declined.
                if (page.onBackPressed() || page.onBackPressedEx()) {
                    return true;
                }
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous: the entry is removed when the manager next runs its
            // pending transactions, yet the press counts as handled now.
            fragmentManager.popBackStack();
            return true;
        }
        // No page consumed the press and the stack is empty, so the press is left to the caller.
        return false;
    }
}
