/*
 * Drives the home screen: once a HomeView is set, onCreated hands it published activities, the
 * dynamic list and the custom quote categories, then posts a LOAD_DYMANIC_LIST operation event on
 * the bus. The custom categories are also subscribed with MessageProxy, which pushes each new
 * quote to the view. onSubscribeChanged switches that subscription on or off. setView must come
 * before onCreated, because each load step does nothing while the view is null.
 */
package com.dx168.efsmobile.home.presenter;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.quotation.Qiankun;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.home.view.HomeView;
import com.dx168.efsmobile.presenter.ViewPresenter;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.utils.Util;

import java.util.List;

/**
 * 主页
 */

public class HomePresenter implements ViewPresenter {

    /**
     * Null before setView and after onDestroy; the loads, subscribe and the quote callback check
     * it first.
     */
    private HomeView view;

    public void setView(HomeView view) {
        this.view = view;
    }

    public void loadDxActivities() {
        if (view != null) {
            view.renderDxActivities(Util.getPublishedActivities(view.getContext()));
        }
    }

    public void loadDynamicList(){
        if(view != null){
            view.renderDynamicList(Util.getDynamicList(view.getContext()));
        }
    }

    public void loadQuoteCustome(){
        if(view != null){
            view.renderQuoteCustome(QuoteUtil.getCustomCategories(view.getContext()));
            // Subscribing after rendering means quote updates only start once the view already has
            // the category list.
            subscribe();
        }
    }

    public void unSubscribe(){
        // Cancels through the MessageProxy singleton and does not check the view, so it still
        // works after onDestroy.
        MessageProxy.getInstance().unsubscribe();
    }

    @Override
    public void onCreated() {
        loadDxActivities();
        loadDynamicList();
        loadQuoteCustome();
        // The same event is posted again in onSubscribeChanged when subscribing is turned back on.
        BusProvider.getInstance().post(new DxService.OperationTypeEvent(DxService.OperationType.LOAD_DYMANIC_LIST.getId()));
    }

    public void onSubscribeChanged(boolean autoSubscribe) {
        if (view != null) {
            if (autoSubscribe) {
                subscribe();
                BusProvider.getInstance().post(new DxService.OperationTypeEvent(DxService.OperationType.LOAD_DYMANIC_LIST.getId()));
            } else {
                unSubscribe();
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // After this, later loads and any quote callbacks that still arrive do nothing.
        view = null;
    }

    private void subscribe() {
        if (view != null) {
            List<Category> categories = QuoteUtil.getCustomCategories(view.getContext());
            // With no custom categories, MessageProxy is never called, so no quotes are delivered.
            if (categories.size() == 0) {
                return;
            }
            MessageProxy.getInstance().subscribe(categories, new MessageProxy.OnQuoteListener() {
                @Override
                public void onNewQuote(Quote quote) {
                    // Quotes can keep arriving after onDestroy, so the view is checked on every
                    // callback.
                    if (view != null) {
                        view.renderQuoteChanged(quote);
                    }
                }

                @Override
                public void onQiankun(Qiankun qiankun) {

                }
            });
        }
    }
}
