/*
 * Shows a swipeable guide: the layout is inflated and bound with ButterKnife, the pager gets a
 * GuidePagerAdapter on the child fragment manager, and the circle indicator follows the pager.
 * Back steps one page backwards and finishes the activity from the first page; the bindings are
 * reset in onDestroyView.
 */
package com.dx168.efsmobile.application.guide;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideFragment extends BaseFragment {
    @InjectView(R.id.vp_guide)
    ViewPager vpGuide;
    @InjectView(R.id.indicator_guide)
    CirclePageIndicator indicatorGuide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        ButterKnife.inject(this, view);

        // Keeps up to three pages on each side loaded, so with the adapter's three pages none is
        // destroyed while swiping.
        vpGuide.setOffscreenPageLimit(3);
        GuidePagerAdapter adapter = new GuidePagerAdapter(getChildFragmentManager());
        vpGuide.setAdapter(adapter);
        // The indicator reads the pager's adapter when it is attached, so this has to come after
        // setAdapter.
        indicatorGuide.setViewPager(vpGuide);

        return view;
    }

    @Override
    public boolean handleBack() {
        if (vpGuide.getCurrentItem() == 0) {
            getActivity().finish();
        } else {
            vpGuide.setCurrentItem(vpGuide.getCurrentItem() - 1);
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
