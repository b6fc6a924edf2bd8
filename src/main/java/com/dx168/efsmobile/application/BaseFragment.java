/*
 * Default hooks for BaseActivity: both return false, so unless a subclass overrides them the
 * activity goes on with its own Back and key handling.
 */
package com.dx168.efsmobile.application;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Base of the app's fragments: the host activity hands them back presses and key events first.
 */
public class BaseFragment extends Fragment {
    /**
     * @return true when the fragment consumed the back press
     */
    public boolean handleBack() {
        return false;
    }

    /**
     * @return true when the fragment consumed the key event
     */
    public boolean handleDispatchKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Told by a pager host whether this fragment is the page on screen; no fragment uses it.
     */
    public void setIsVPFragmentShow(boolean isVPFragmentShow) {
    }
}
