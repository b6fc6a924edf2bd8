/*
 * Keeps an ordered list of fragments with their tags and builds one transaction per switch. The
 * transaction hides every other added fragment and shows or adds the chosen one. addFragment must
 * be called for every page before switching, and the index given to switchToFragment and
 * getFragment is the order of those calls.
 */
package com.dx168.efsmobile.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one of several fragments in a container: each is added on its first switch and hidden,
 * not removed, when another one is shown, so it keeps its state and gets onHiddenChanged.
 */
public class FragmentSwitcher {
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * fragments and tags are parallel lists: the tag at an index is the one its fragment is added
     * under.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    /**
     * Fragments already handed to a transaction; commit runs later, so isAdded() lags behind.
     */
    private Set<Fragment> added = new HashSet<>();

    public FragmentSwitcher(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * After a recreation the manager already holds a fragment under this tag; that one is used.
     */
    public void addFragment(Fragment fragment, String tag) {
        Fragment restored = fragmentManager.findFragmentByTag(tag);
        // When a restored fragment exists, the passed fragment is dropped and the manager's
        // instance takes its place, so getFragment returns the restored one.
        fragments.add(restored != null ? restored : fragment);
        tags.add(tag);
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }

    /**
     * The others are hidden before this one is shown, so what a hidden fragment stops (such as a
     * shared subscription) never undoes what the shown one starts.
     */
    public void switchToFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Checking the added set as well covers a switch that comes before the previous commit
            // has run. After switchToFragment(0) and then switchToFragment(1) at once, fragment 0
            // is not yet isAdded but is in the set, so it is still hidden.
            if (i != index && (fragment.isAdded() || added.contains(fragment))) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fragments.get(index);
        if (fragment.isAdded() || added.contains(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, tags.get(index));
            // Recorded because isAdded stays false until the transaction is committed, and adding
            // the same fragment a second time would throw.
            added.add(fragment);
        }
        // commitAllowingStateLoss lets a switch go through even after the activity's state was
        // saved, at the price of the switch being lost if the activity is recreated from that
        // state.
        transaction.commitAllowingStateLoss();
    }
}
