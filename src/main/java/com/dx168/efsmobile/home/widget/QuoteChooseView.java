/*
 * Compound view that inflates a pager and an index text, and keeps the text in step with the
 * selected page. The index is refreshed on setAdapter and on every page selection. A change in
 * page count alone does not refresh it, so callers call setIndexText after changing the data.
 */
package com.dx168.efsmobile.home.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * The home strip of custom quotes: a pager of quote pages and an index text "page/pages".
 */
public class QuoteChooseView extends LinearLayout {
    private final ViewPager viewPager;
    private final TextView indexText;

    public QuoteChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this LinearLayout with attachToRoot true, so the pager and text become its
        // direct content.
        LayoutInflater.from(context).inflate(R.layout.widget_quote_choose, this, true);
        viewPager = (ViewPager) findViewById(R.id.vp_quote_choose);
        indexText = (TextView) findViewById(R.id.tv_quote_choose_index);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndexText();
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        setIndexText();
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    /**
     * Shows the current page of the pages; a single page needs no index.
     */
    public void setIndexText() {
        // Example: current item 0 of 3 pages shows "1/3". With no adapter the count is 0, so the
        // text is hidden.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        indexText.setVisibility(count > 1 ? VISIBLE : GONE);
        indexText.setText((viewPager.getCurrentItem() + 1) + "/" + count);
    }
}
