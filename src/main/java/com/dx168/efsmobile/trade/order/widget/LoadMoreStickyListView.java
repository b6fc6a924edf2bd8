/*
 * Adds a load-more trigger, driven by scroll position, to the expandable sticky-header list. A
 * scroll listener installed in the constructor calls onLoadMore and sets loading when the last row
 * is visible, and a DataSetObserver added in setAdapter clears loading once the adapter reports
 * new data, which re-arms the trigger.
 */
package com.dx168.efsmobile.trade.order.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A sticky-header list that asks its listener for more rows when the last row comes into view.
 * It asks once, then waits until the adapter's data changes before asking again.
 */
public class LoadMoreStickyListView extends ExpandableStickyListHeadersListView {
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from a load-more request until the adapter's next onChanged; blocks repeated requests
     * while the list sits at the bottom.
     */
    private boolean loading = false;

    public LoadMoreStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 15, 5 visible, 20 in total gives 20 >= 20, so the end is
                // reached. totalItemCount > 0 keeps an empty list from requesting more.
                if (!loading && onLoadMoreListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(StickyListHeadersAdapter adapter) {
        // Registered before super.setAdapter so no change notification is missed; each setAdapter
        // call adds a new observer to the adapter it is given.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loading = false;
            }
        });
        super.setAdapter(adapter);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
