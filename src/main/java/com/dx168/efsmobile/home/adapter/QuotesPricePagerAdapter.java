/*
 * Splits the custom quotes into pages of three slots. The pager reuses page fragments, and
 * instantiateItem hands each page its slice of quotes. Returning POSITION_NONE makes every page
 * rebind after setContent.
 */
package com.dx168.efsmobile.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.nortevio.quotation.Category;
import com.dx168.efsmobile.home.QuotesPriceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom quotes in pages of QuotesPriceFragment.ITEM_COUNT slots. There is always one slot
 * more than quotes, so the last page keeps a free slot with the add button.
 */
public class QuotesPricePagerAdapter extends FragmentPagerAdapter {
    // QuotesPriceFragment.ITEM_COUNT, which is package-private to home and so not visible here.
    private static final int ITEM_COUNT = 3;
    /**
     * Held by reference and never null. setContent must not be passed null.
     */
    private List<Category> content = new ArrayList<>();

    public QuotesPricePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public void setContent(List<Category> content) {
        this.content = content;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Integer division plus one: 3 quotes gives 2 pages, and the second page is empty apart
        // from the free slot. 4 quotes gives 2 pages, and 0 quotes gives 1 empty page.
        return content.size() / ITEM_COUNT + 1;
    }

    @Override
    public Fragment getItem(int position) {
        // This runs only when the fragment manager has no fragment for this position.
        return new QuotesPriceFragment();
    }

    /**
     * A page already made is handed back by the fragment manager, so its slots are set here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        QuotesPriceFragment fragment = (QuotesPriceFragment) super.instantiateItem(container, position);
        // Example: page 1 of 4 quotes takes subList(3, 4). The copy keeps the fragment independent
        // of later changes to content.
        int from = position * ITEM_COUNT;
        fragment.setCategories(new ArrayList<>(content.subList(from, Math.min(from + ITEM_COUNT, content.size()))));
        return fragment;
    }

    /**
     * Every page is rebound after setContent.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
