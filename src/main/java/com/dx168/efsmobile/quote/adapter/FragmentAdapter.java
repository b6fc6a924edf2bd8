package com.dx168.efsmobile.quote.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nortevio.quotation.Category;
import com.dx168.efsmobile.quote.QuoteCustomListFragment;
import com.dx168.efsmobile.quote.QuoteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "FragmentAdapter";
    private Context context;
    private List<Category> mTitles = new ArrayList<>();
    private Map<String, List<Category>> filteredAndGroupedCategory;

    public Category getItemCategory(int position) {
        // Returns null, rather than throwing, for positions outside the list.
        return position >= 0 && position <= getCount() - 1 ? mTitles.get(position) : null;
    }

    public FragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Null or empty input clears the titles but keeps the previous grouping map. Non-empty input
     * rebuilds both.
     */
    public void setCategories(List<Category> categories) {
        if (categories != null && categories.size() > 0) {
            this.filteredAndGroupedCategory =
                    QuoteUtil.filterByPermissionAndGroup(context, categories);
            this.mTitles = QuoteUtil.pickSortedMarket(context, filteredAndGroupedCategory);
        } else {
            this.mTitles.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        QuoteCustomListFragment quoteCustomeListFragment = new QuoteCustomListFragment();
        Category category = mTitles.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putParcelableArrayList("quote_list",
                QuoteUtil.convertToQuoteAndSort(context, filteredAndGroupedCategory.get(category.market)));
        quoteCustomeListFragment.setArguments(bundle);
        return quoteCustomeListFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild every page after notifyDataSetChanged, so new categories take
        // effect.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mTitles != null ? mTitles.size() : 0;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position).marketName;
    }

}
