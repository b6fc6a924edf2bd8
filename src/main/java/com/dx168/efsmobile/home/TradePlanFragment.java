/*
 * Shows a list of trade plans with pull-to-refresh, driven by TradePlanPresenter through the
 * TradePlanView callbacks, and opens a web page when a plan is tapped. onViewCreated creates the
 * presenter and registers with the event bus. It attaches TradePlanAdapter straight to a
 * RecyclerView with no load-more footer and sets up two swipe layouts, for the list and for the
 * empty view. Refresh, retry, login and logout go to the presenter, which answers through
 * renderTradePlans, showLoading, showError and showContent to switch the ProgressWidget.
 * onDestroyView unregisters from the bus and stops the progress animation.
 */
package com.dx168.efsmobile.home;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.data.TradePlan;
import com.nortevio.tools.BusProvider;
import com.cmad.swipe.SwipeRefreshLayout;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.home.adapter.TradePlanAdapter;
import com.dx168.efsmobile.home.presenter.TradePlanPresenter;
import com.dx168.efsmobile.home.view.TradePlanView;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.webview.model.WebPlan;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.otto.Subscribe;

import java.util.List;

import ru.norderix.progressswitcher.ProgressWidget;

public class TradePlanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TradePlanAdapter.OnTradePlanListener, TradePlanView {
    private static final String TAG = "TradePlanFragment";

    private TradePlanPresenter presenter;
    /**
     * Holds the rows; its item count decides between the empty or error view and the content.
     */
    TradePlanAdapter adapter;
    AnimationDrawable animationDrawable;

    /**
     * A plain RecyclerView despite the field name; nothing wraps its adapter for paging.
     */
    @InjectView(R.id.recycler_view) RecyclerView fcRecycleView;
    @InjectView(R.id.progress_widget) ProgressWidget progressWidget;
    @InjectView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.swipe_container_empty_view) SwipeRefreshLayout swipeRefreshLayoutEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_plan, container, false);
        // Fills the @InjectView fields, which onViewCreated uses straight after.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new TradePlanPresenter();
        // setView comes before any other presenter call so its callbacks have a target.
        presenter.setView(this);
        // Registers the @Subscribe methods below; onDestroyView unregisters them.
        BusProvider.getInstance().register(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        fcRecycleView.setLayoutManager(linearLayoutManager);
        adapter = new TradePlanAdapter(getActivity());
        // Taps on a plan come back to onTradePlan.
        adapter.setListener(this);
        fcRecycleView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        initProgressWidget();
        initSwipeRefreshLayout(swipeRefreshLayout);
        initSwipeRefreshLayout(swipeRefreshLayoutEmptyView);
        // Runs last, once views, adapter and listeners are ready for the presenter's callbacks.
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
        // The iv_progress image must have an AnimationDrawable background, or this cast throws
        // ClassCastException.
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
        // animationDrawable comes from initProgressWidget, so this relies on onViewCreated having
        // run.
        animationDrawable.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Only an empty list triggers a refresh on resume; existing rows are kept.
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
     * Applied after 500 ms to whichever layout is visible when it runs: the empty-view layout if
     * the empty view is displayed, else the list layout. The other layout stops refreshing, as the
     * pull may have started there.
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
    public void onRefresh() {
        // Uses a new Handler, bound to the looper of the thread calling onRefresh, rather than
        // getView(), so the 500 ms delay does not need the view.
        new Handler().postDelayed(new Runnable() {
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
    public void onTradePlan(TradePlan tradePlan) {
        // Opens the plan in WebViewActivity with its id and ext.yieldRate; tradePlan.ext must be
        // non-null or this throws NullPointerException.
        startActivity(WebViewActivity.buildTradePlanIntent(new WebPlan(tradePlan.id, tradePlan.ext.yieldRate), getActivity()));

    }

    @Override
    public void renderTradePlans(List<TradePlan> lists) {
        // Each result replaces the whole list, as there is no paging here.
        adapter.setData(lists);
    }

    @Override
    public void showLoading(int type) {
        // Only TYPE_LOAD_NORMAL switches to the progress view here.
        if (type == TradePlanPresenter.TYPE_LOAD_NORMAL) {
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
