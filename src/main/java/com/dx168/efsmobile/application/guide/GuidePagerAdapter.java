/*
 * Feeds the guide pager one fragment per position, built by GuidePageFragment.build, and takes the
 * page count from a fixed list of three guide drawables.
 */
package com.dx168.efsmobile.application.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dx168.efsmobile.R;
import com.google.common.collect.ImmutableList;

public class GuidePagerAdapter extends FragmentPagerAdapter {
    /**
     * Only the size of this list is read here, so adding a drawable adds a page.
     */
    private ImmutableList<Integer> guideBgList =
            ImmutableList.of(R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3);
    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return GuidePageFragment.build(position);
    }

    @Override
    public int getCount() {
        return guideBgList.size();
    }
}
