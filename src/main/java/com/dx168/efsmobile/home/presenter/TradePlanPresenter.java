/*
 * Fetches the trade plan list from the trade plan API and feeds it to a TradePlanView. Normal load
 * and pull-down refresh both pass their load type to the private loadData. loadData shows loading,
 * runs the request on an IO thread and handles the result on the main thread. Content is shown
 * only when the result reports isSuccess; a failed result and a thrown error both end in showError
 * with the same load type. The last request is kept so that onDestroy can cancel it.
 */
package com.dx168.efsmobile.home.presenter;

import com.nortevio.data.TradePlan;
import com.nortevio.data.TradePlanResult;
import com.dx168.efsmobile.home.view.TradePlanView;
import com.dx168.efsmobile.presenter.ViewPresenter;
import com.belromex.library.provider.ApiFactory;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 交易计划
 */

public class TradePlanPresenter implements ViewPresenter {

    /**
     * These differ from ImportantEventPresenter's constants of the same names (there NORMAL is 2
     * and REFRESH is 3), so they only mean something to TradePlanView.
     */
    public static final int TYPE_LOAD_NORMAL = 1;
    public static final int TYPE_LOAD_REFRESH = 2;

    private TradePlanView view;

    /**
     * Null until loadData runs with a view attached.
     */
    private Subscription subscription;

    public void setView(TradePlanView view) {
        this.view = view;
    }

    /**
     * The request takes no paging arguments, so every call fetches the list from the start.
     */
    private void loadData(final int loadType) {
        if (view != null) {

            view.showLoading(loadType);

            subscription = ApiFactory.getTradePlanApi().getTradePlanList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<TradePlanResult.ListResult<TradePlan>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport or parsing failures land here and show the same error
                            // state as a failed result.
                            view.showError(loadType);
                        }

                        @Override
                        public void onNext(TradePlanResult.ListResult<TradePlan> tradePlanTradePlanResult) {
                            // A response can arrive without an error and still carry a failure
                            // flag, which is sent to the same error state.
                            if (tradePlanTradePlanResult.isSuccess()) {
                                view.renderTradePlans(tradePlanTradePlanResult.plans);
                                view.showContent(loadType);
                            } else {
                                view.showError(loadType);
                            }
                        }
                    });
        }
    }

    public void loadData() {
        loadData(TYPE_LOAD_NORMAL);
    }

    /**
     * 下拉刷新
     */
    public void dropDownRefresh() {
        loadData(TYPE_LOAD_REFRESH);
    }

    @Override
    public void onCreated() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Only the last request is cancelled.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
