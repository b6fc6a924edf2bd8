/*
 * Loads all categories from CategoryHelper, hands them to the view, and keeps one MessageProxy
 * subscription for them whose quotes go to renderQuoteChanged. The subscription follows the host's
 * lifecycle: onCreated and onResume subscribe, while onPause, hiding and onDestroy unsubscribe.
 * Each of these skips itself while the tab is hidden, so a hidden tab never subscribes. setView
 * must come before onCreated, and show reloads only when the category ids differ.
 */
package com.dx168.efsmobile.quote.presenter;

import com.dx168.efsmobile.quote.view.QuoteCustomView;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;

import java.util.ArrayList;
import java.util.List;

/**
 * The Quotation tab: renders all categories and, while the tab is shown and resumed, holds the
 * quote subscription for all of them.
 */
public class QuoteCustomPresenter {
    private QuoteCustomView view;
    private List<Category> categories = new ArrayList<>();
    private boolean hidden;

    private final MessageProxy.OnQuoteListener quoteListener = new MessageProxy.OnQuoteListener() {
        @Override
        public void onNewQuote(Quote quote) {
            // The view is read once into a local, because quotes arrive off the UI thread and
            // onDestroy may set view to null between the check and the call.
            QuoteCustomView current = view;
            if (current != null) {
                current.renderQuoteChanged(quote);
            }
        }

        @Override
        public void onQiankun(Qiankun qiankun) {
        }
    };

    public void setView(QuoteCustomView view) {
        this.view = view;
    }

    public void onCreated() {
        loadData();
    }

    /**
     * Renders the categories as they are now and subscribes to them unless the tab is hidden.
     */
    public void loadData() {
        if (view == null) {
            return;
        }
        categories = CategoryHelper.getAllCategories(view.getContext());
        view.renderCategories(categories);
        if (!hidden) {
            MessageProxy.getInstance().subscribe(categories, quoteListener);
        }
    }

    public void onResume() {
        if (view != null && !hidden) {
            show();
        }
    }

    public void onPause() {
        if (!hidden) {
            MessageProxy.getInstance().unsubscribe();
        }
    }

    /**
     * The flag is recorded first, so the lifecycle methods that check it later agree with the
     * tab's visibility.
     */
    public void onHidenChanged(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            MessageProxy.getInstance().unsubscribe();
        } else if (view != null) {
            show();
        }
    }

    public void onDestroy() {
        if (!hidden) {
            MessageProxy.getInstance().unsubscribe();
        }
        view = null;
    }

    /** Renders again only when the category list has changed since the last render. */
    private void show() {
        // Ids are compared in order: with a, b rendered and a, b, c now present, the lists differ
        // and loadData renders and subscribes again; equal lists only resubscribe. Every caller
        // has already checked that view is non-null.
        if (!ids(CategoryHelper.getAllCategories(view.getContext())).equals(ids(categories))) {
            loadData();
        } else {
            MessageProxy.getInstance().subscribe(categories, quoteListener);
        }
    }

    private static List<String> ids(List<Category> list) {
        List<String> ids = new ArrayList<>();
        for (Category category : list) {
            ids.add(category.id);
        }
        return ids;
    }
}
