/*
 * Loads pages of important events from the mobile service API and moves an ImportantEventView
 * through its loading, content and error states. Normal load, pull-down refresh and load-more all
 * go through the private loadData. It sends the user type and token, asks for 10 events on an IO
 * thread, and delivers results on the Android main thread. The load type is passed back to the
 * view with each state change. isReset picks the first-page request and is handed to the view
 * along with the results. The latest request is kept so that onDestroy can cancel it.
 */
package com.dx168.efsmobile.home.presenter;

import com.nortevio.data.ImportantEvent;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.home.view.ImportantEventView;
import com.dx168.efsmobile.presenter.ViewPresenter;
import com.belromex.library.provider.ApiFactory;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 重大事件
 */

public class ImportantEventPresenter implements ViewPresenter {

    /**
     * These values tag each request so the view knows which indicator to show, hide or mark as
     * failed.
     */
    public static final int TYPE_LOAD_MORE = 1;
    public static final int TYPE_LOAD_NORMAL = 2;
    public static final int TYPE_LOAD_REFRESH = 3;

    private ImportantEventView view;

    /**
     * Holds the most recently started request, which onDestroy cancels.
     */
    private Subscription subscription;

    public void setView(ImportantEventView view) {
        this.view = view;
    }

    private void loadData(long nextTime, final boolean isReset, final int loadType) {
        if (view != null) {

            // User type 0 is sent when nobody is logged in; otherwise the logged-in user's own
            // type is sent.
            int userType = 0;
            if (UserHelper.getInstance(view.getContext()).isLogin()) {
                userType = UserHelper.getInstance(view.getContext()).getUser().getUserType();
            }

            // Loading is shown before the request starts, and onNext or onError later ends it with
            // the same load type.
            view.showLoading(loadType);

            String token = UserHelper.getInstance(view.getContext()).getToken();

            Observer<List<ImportantEvent>> observer = new Observer<List<ImportantEvent>>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    view.showError(loadType);
                }

                @Override
                public void onNext(List<ImportantEvent> importantEventList) {
                    // isReset is forwarded with the list, and the content state is set only after
                    // rendering.
                    view.renderImportantEvents(importantEventList, isReset);
                    view.showContent(loadType);
                }
            };

            // A reset uses the request without nextTime and fetches the first 10 events; otherwise
            // nextTime is added to the request.
            if (isReset) {
                subscription = ApiFactory.getMobileServiceApi().getImportEvents(userType, token, 10)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                subscription = ApiFactory.getMobileServiceApi().getImportEvents(userType, nextTime, token, 10)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }
        }
    }

    /**
     * 下拉刷新
     */
    public void dropDownRefresh() {
        loadData(0, true, TYPE_LOAD_REFRESH);
    }

    public void loadData() {
        loadData(0, true, TYPE_LOAD_NORMAL);
    }

    /**
     * Example: loadMore(0) fetches the first page but reports TYPE_LOAD_MORE; loadMore(1500) sends
     * nextTime 1500 with isReset false.
     */
    public void loadMore(long nextTime) {
        if (nextTime == 0) {
            loadData(0, true, TYPE_LOAD_MORE);
        } else {
            loadData(nextTime, false, TYPE_LOAD_MORE);
        }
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
        // Null until a load has run with a view attached.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
