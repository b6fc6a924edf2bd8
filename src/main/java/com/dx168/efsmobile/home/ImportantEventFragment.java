/*
 * Shows a paged list of important events with pull-to-refresh and load-more, driven by
 * ImportantEventPresenter through the ImportantEventView callbacks. onViewCreated creates the
 * presenter and registers with the event bus. It wraps EventAdapter in a load-more adapter and
 * sets up two swipe layouts, one around the list and one around the empty view, before calling
 * presenter.onCreated. Refresh, load-more, retry, login and logout all go to the presenter, which
 * answers through renderImportantEvents, showLoading, showError and showContent to switch the
 * ProgressWidget between progress, error, empty and content. onDestroyView unregisters from the
 * bus and stops the progress animation.
 */
package com.dx168.efsmobile.home;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.data.ImportantEvent;
import com.nortevio.tools.BusProvider;
import com.cmad.swipe.SwipeRefreshLayout;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.home.adapter.EventAdapter;
import com.dx168.efsmobile.home.presenter.ImportantEventPresenter;
import com.dx168.efsmobile.home.view.ImportantEventView;
import com.dx168.efsmobile.me.Event;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.otto.Subscribe;

import fc.com.recycleview.library.FcRecycleView;
import fc.com.recycleview.library.adapter.LoadMoreCombinationFcAdapter;

import java.util.List;

import ru.norderix.progressswitcher.ProgressWidget;

public class ImportantEventFragment extends BaseFragment implements LoadMoreCombinationFcAdapter.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, ImportantEventView {
    private static final String TAG = "ImportantEventFragment";

    private ImportantEventPresenter presenter;
    /**
     * Wraps adapter and adds the footer row whose state renderImportantEvents and showError set to
     * NO_LOADING, LOADED_ALL or ERROR.
     */
    LoadMoreCombinationFcAdapter    loadMoreCombinationFcAdapter;
    EventAdapter                    adapter;
    /**
     * Frame animation of the progress image, started in initProgressWidget and stopped in
     * onDestroyView.
     */
    AnimationDrawable               animationDrawable;

    @InjectView(R.id.recycler_view) FcRecycleView fcRecycleView;
    @InjectView(R.id.progress_widget) ProgressWidget progressWidget;
    @InjectView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A second swipe layout around the empty view, so a pull works whether the list or the empty
     * view is showing; setRefreshing picks between the two.
     */
    @InjectView(R.id.swipe_container_empty_view) SwipeRefreshLayout swipeRefreshLayoutEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_import, container, false);
        // Fills the @InjectView fields; they stay null until this runs, and onViewCreated depends
        // on them.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter per view creation; setView comes before any other presenter call so its
        // callbacks have a target.
        presenter = new ImportantEventPresenter();
        presenter.setView(this);
        // Registers the @Subscribe methods for app bar, login and logout events; onDestroyView
        // unregisters them.
        BusProvider.getInstance().register(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        fcRecycleView.setLayoutManager(linearLayoutManager);
        adapter = new EventAdapter(getActivity());
        loadMoreCombinationFcAdapter = new LoadMoreCombinationFcAdapter<>(getActivity(), adapter);
        fcRecycleView.setAdapter(loadMoreCombinationFcAdapter);
        ((LoadMoreCombinationFcAdapter) fcRecycleView.getAdapter()).setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        initProgressWidget();
        initSwipeRefreshLayout(swipeRefreshLayout);
        initSwipeRefreshLayout(swipeRefreshLayoutEmptyView);
        // Runs last, once views, adapters and listeners are ready to take the presenter's
        // callbacks.
        presenter.onCreated();
    }

    /**
     * Makes this fragment the refresh listener and sets the four-colour spinner; used for both
     * swipe layouts.
     */
    private void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initProgressWidget() {
        // The iv_progress image inside progressWidget must have an AnimationDrawable background,
        // or this cast throws ClassCastException.
        animationDrawable = (AnimationDrawable) ((ImageView) progressWidget.findViewById(R.id.iv_progress)).getBackground();
        animationDrawable.start();
        // The retry button reloads through the presenter; the NBS calls wrap the click for
        // tracing.
        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                presenter.loadData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        swipeRefreshLayoutEmptyView.setOnRefreshListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
        BusProvider.getInstance().unregister(this);
        // animationDrawable is set in initProgressWidget, so this relies on onViewCreated having
        // run.
        animationDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Only an empty list triggers a refresh on resume; a list that already has rows is kept as
        // it is.
        if (adapter.getItemCount() == 0) {
            presenter.dropDownRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * Runs after 500 ms. It picks the layout when the runnable fires, not when it is posted: the
     * empty-view layout if the empty view is displayed, otherwise the list layout. The other layout
     * stops refreshing, as the pull may have started there.
     */
    private void setRefreshing(final boolean refreshing) {
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressWidget.isEmptyViewDisplayed()) {
                    swipeRefreshLayoutEmptyView.setRefreshing(refreshing);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    swipeRefreshLayout.setRefreshing(refreshing);
                    swipeRefreshLayoutEmptyView.setRefreshing(false);
                }
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        // The next page is requested with the timestamp EventAdapter reports, not with a page
        // number.
        presenter.loadMore(adapter.getTimestamp());
    }

    @Override
    public void onRefresh() {
        // Waits 500 ms before refreshing; getView() must be non-null when the pull fires.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.dropDownRefresh();
            }
        }, 500);

    }

    @Subscribe
    public void onAppBarExpandEvent(HomeEvent.AppBarExpandEvent appBarExpandEvent) {
        // Pull-to-refresh on both layouts is enabled only while the app bar is expanded.
        swipeRefreshLayout.setEnabled(appBarExpandEvent.isExpand);
        swipeRefreshLayoutEmptyView.setEnabled(appBarExpandEvent.isExpand);
    }

    @Subscribe
    public void onLoginSucceed(Event.LoginEvent loginEvent) {
        // A failed login is ignored, while every logout reloads.
        if (loginEvent.loginSuccess) {
            presenter.loadData();
        }
    }

    @Subscribe
    public void onLogout(Event.LogoutEvent logoutEvent) {
        presenter.loadData();
    }

    @Override
    public void renderImportantEvents(List<ImportantEvent> importantEventList, boolean isRefresh) {
        // A refresh replaces the rows; any other result is appended as the next page.
        if (isRefresh) {
            adapter.refresh(importantEventList);
        } else {
            adapter.add(importantEventList);
        }
        // An empty page marks all as loaded, so the footer stops offering more; any non-empty
        // page, refresh included, resets it to NO_LOADING.
        if (importantEventList.size() == 0) {
            loadMoreCombinationFcAdapter.setLoadItemType(LoadMoreCombinationFcAdapter.LoadItemType.LOADED_ALL);
        } else {
            loadMoreCombinationFcAdapter.setLoadItemType(LoadMoreCombinationFcAdapter.LoadItemType.NO_LOADING);
        }
    }

    @Override
    public void showLoading(int type) {
        // Only TYPE_LOAD_NORMAL switches to the progress view; other types leave the view as is.
        if (type == ImportantEventPresenter.TYPE_LOAD_NORMAL) {
            progressWidget.showProgress();
        }
    }

    @Override
    public void showError(int type) {
        // Stops both spinners, 500 ms later, through setRefreshing.
        setRefreshing(false);
        // With no rows the whole screen shows the error with its retry button; with rows the list
        // stays and a toast reports the failure.
        if (adapter.getItemCount() == 0) {
            progressWidget.showError();
        } else {
            progressWidget.showContent();
            ToastUtil.getInstance().showToast("服务器开了点小差，请稍后再试", Toast.LENGTH_SHORT);
        }
        // The footer is set to ERROR in both cases.
        loadMoreCombinationFcAdapter.setLoadItemType(LoadMoreCombinationFcAdapter.LoadItemType.ERROR);
    }

    @Override
    public void showContent(int type) {
        setRefreshing(false);
        if (adapter.getItemCount() == 0) {
            // An empty result shows the empty view, which sits inside its own swipe layout so the
            // user can pull again.
            progressWidget.showEmpty();
        } else {
            progressWidget.showContent();
        }
    }
}
