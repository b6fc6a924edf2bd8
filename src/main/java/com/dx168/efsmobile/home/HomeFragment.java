/*
 * Runs the home screen: a collapsible app bar holding an activity banner, a scrolling broadcast
 * and a quote picker, above a two-tab pager. onViewCreated registers the fragment on the event
 * bus, creates a HomePresenter and hands it this view. The presenter then calls back through the
 * render methods, and bus events ask it to reload. start and stop switch the quote subscription
 * and the banner and broadcast animations on or off. They follow resume, pause, hiding and the app
 * bar's collapse state, which isTopVisiable records, and onDestroyView undoes the registrations
 * made in onViewCreated.
 */
package com.dx168.efsmobile.home;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.DxActivity;
import com.nortevio.quotation.Category;
import com.nortevio.quotation.Quote;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.application.LaunchActivityHandler;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.discover.calendar.CalendarFragment;
import com.dx168.efsmobile.home.adapter.FragmentAdapter;
import com.dx168.efsmobile.home.adapter.QuotesPricePagerAdapter;
import com.dx168.efsmobile.home.presenter.HomePresenter;
import com.dx168.efsmobile.home.view.HomeView;
import com.dx168.efsmobile.home.widget.QuoteChooseView;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.widgets.ActivityBannerView;
import com.dx168.efsmobile.widgets.DynamicBroadcastView;
import com.squareup.otto.Subscribe;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements HomeView {
    private static final String TAG = "HomeFragment";

    public static final String ARG_SELECTED_INDEX = "selected_index";

    /**
     * Tab positions match the order in which setupViewPager adds fragments. INDEX_NONE means the
     * pager stays on its current tab.
     */
    public static final int INDEX_NONE = -1;
    public static final int INDEX_IMPORTANT_EVENT = 0;
    public static final int INDEX_CALENDAR = 1;

    /**
     * Replaced in every onViewCreated and null before the first one, which is why start and stop
     * check it.
     */
    private HomePresenter homePresenter;

    @InjectView(R.id.main_content)
    CoordinatorLayout coordinatorLayout;

    @InjectView(R.id.appbar)
    AppBarLayout appBarLayout;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @InjectView(R.id.tv_title)
    TextView titleView;

    @InjectView(R.id.activity_banner_view)
    ActivityBannerView activityBannerView;

    @InjectView(R.id.toolbar_right_text_action)
    TextView toolbarRightTextAction;

    @InjectView(R.id.quote_choose_view)
    QuoteChooseView quoteChooseView;

    @InjectView(R.id.dy_broadcast)
    DynamicBroadcastView dynamicBroadcastView;

    @InjectView(R.id.ll_temp_title_container)
    RelativeLayout tempTitleContainerView;

    @InjectView(R.id.vp_tab_main)
    ViewPager tabViewPage;

    @InjectView(R.id.tabs)
    TabLayout tabLayout;

    @InjectView(R.id.rl_hint_container)
    RelativeLayout hintContainerView;

    @InjectView(R.id.tv_bottom_hint)
    TextView bottomHintView;

    /**
     * Becomes false while the app bar collapses, which makes start a no-op until the bar expands
     * again. It starts as true so that the first resume starts everything.
     */
    private boolean isTopVisiable = true;
    /**
     * Stored so that a tab chosen before the view exists can be applied later in onViewCreated.
     */
    private int selectedIndex = INDEX_NONE;

    /**
     * Kept so that onDestroyView removes the same listener instance from the app bar.
     */
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // While attached, the pager switches at once; otherwise onViewCreated applies the stored
        // value. Example: setSelectedIndex(INDEX_CALENDAR) before attach stores 1, and the
        // calendar tab shows once the view is built.
        if (isAdded() && selectedIndex != INDEX_NONE) {
            tabViewPage.setCurrentItem(selectedIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Fills the @InjectView fields from this layout, so the view fields are set from
        // onViewCreated onward.
        ButterKnife.inject(this, view);
        return view;
    }

    @OnClick({R.id.tv_home_open_account})
    public void onClick(View view) {
        // Opens the account page, then reports one event name to three analytics trackers so that
        // their counts line up.
        startActivity(WebViewActivity.buildOpenAccountIntent(getActivity()));
        String eventName = "EFS_Main_Register";
        MobclickAgent.onEvent(getActivity(), eventName);
        TCAgent.onEvent(getActivity(), eventName);
        Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity()).event(eventName));
    }

    @OnClick(R.id.toolbar_right_text_action)
    public void onRightActionClick() {
        ChatHelper.getInstance(getActivity()).goChat();
    }

    private void initHintView() {
        // The null check skips this when the view field is not set. The hint shows only to users
        // who are not logged in.
        if (hintContainerView != null) {
            if (UserHelper.getInstance(getActivity()).isLogin()) {
                hintContainerView.setVisibility(View.GONE);
            } else {
                hintContainerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onViewCreated, so the bus, the presenter and the launch
        // handler stop calling into a fragment whose views are gone.
        BusProvider.getInstance().unregister(this);
        homePresenter.onDestroy();
        LaunchActivityHandler.getInstance(getActivity().getApplicationContext()).unregister();
        if (onOffsetChangedListener != null) {
            appBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bus registration lasts exactly as long as the view, because onDestroyView unregisters
        // it.
        BusProvider.getInstance().register(this);
        homePresenter = new HomePresenter();
        homePresenter.setView(this);

        LaunchActivityHandler.getInstance(getActivity().getApplicationContext()).register(this);

        // initListener and setupViewPager both use injected views, so they must run after
        // ButterKnife.inject in onCreateView.
        initListener();

        setupViewPager();

        // renderQuoteCustome later casts quoteChooseView's adapter back to
        // QuotesPricePagerAdapter, so this adapter must be set before the presenter is told the
        // view is ready.
        QuotesPricePagerAdapter quotesPricePagerAdapter = new QuotesPricePagerAdapter(getActivity(), getChildFragmentManager());
        quoteChooseView.setAdapter(quotesPricePagerAdapter);

        // Applies a tab chosen before the view existed. It needs the adapter that setupViewPager
        // has just set.
        if (selectedIndex != INDEX_NONE) {
            tabViewPage.setCurrentItem(selectedIndex);
        }

        // Comes after every view and adapter is prepared, because the presenter reports back
        // through render methods that use them.
        homePresenter.onCreated();

        if (Util.isShowChat(getActivity())) {
            toolbarRightTextAction.setVisibility(View.VISIBLE);
        } else {
            toolbarRightTextAction.setVisibility(View.GONE);
        }

        bottomHintView.setText(Util.getHomeBottomHint(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        homePresenter.onResume();
        // A hidden fragment still receives onResume with its activity. Streaming therefore starts
        // here only when the fragment is showing; otherwise onHiddenChanged(false) starts it.
        if (isAdded() && !isHidden()) {
            LaunchActivityHandler.getInstance(getActivity().getApplicationContext()).launch();
            start();
        }
        // Login state is read again on each resume, so the hint follows any login or logout that
        // happened on another screen.
        initHintView();

        if (Util.isShowChat(getActivity().getApplicationContext())) {
            RedDotHelper.update(toolbarRightTextAction, RedDotHelper.Type.CHAT_MESSAGE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        homePresenter.onPause();
        Log.d(TAG, "===onPause===");
        // stop has no visibility check, so pausing always switches subscriptions and animations
        // off.
        stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG, "===onHiddenChanged: " + hidden);
        // Acts only while attached, because the launch handler lookup needs getActivity.
        if (isAdded()) {
            if (!hidden) {
                start();
                LaunchActivityHandler.getInstance(getActivity().getApplicationContext()).launch();
                initHintView();
            } else {
                stop();
            }
        }
    }

    private void start() {
        // Returns without doing anything while the app bar is collapsing or collapsed. The null
        // checks let start run safely before the presenter or views exist.
        if (isTopVisiable) {
            if (homePresenter != null) {
                homePresenter.onSubscribeChanged(true);
            }
            Log.d(TAG, "===start===");
            if (dynamicBroadcastView != null) {
                dynamicBroadcastView.start();
            }

            if (activityBannerView != null) {
                activityBannerView.start();
            }
        }
    }

    /**
     * Unlike start, stop ignores isTopVisiable, so every caller turns the subscription and
     * animations off.
     */
    private void stop() {
        Log.d(TAG, "===stop===");
        if (homePresenter != null) {
            homePresenter.onSubscribeChanged(false);
        }

        if (dynamicBroadcastView != null) {
            dynamicBroadcastView.stop();
        }

        if (activityBannerView != null) {
            activityBannerView.stop();
        }
    }

    /**
     * Titles and fragments pair by position: page 0 is ImportantEventFragment and page 1 is
     * CalendarFragment, matching INDEX_IMPORTANT_EVENT and INDEX_CALENDAR.
     */
    private void setupViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add("重要消息");
        titles.add("财经日历");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ImportantEventFragment());
        fragments.add(new CalendarFragment());

        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
        tabViewPage.setAdapter(adapter);
        // Runs after setAdapter so that the tab layout can build one tab for each adapter page and
        // follow page changes.
        tabLayout.setupWithViewPager(tabViewPage);
    }

    private void initListener() {
        // Hides the title while the expanded header is showing and tells subscribers through
        // AppBarExpandEvent whether the bar is fully expanded. It also ties streaming to the bar,
        // so collapsing stops it and expanding restarts it.
        onOffsetChangedListener = new AppBarStateChangeListener(getActivity(), collapsingToolbarLayout) {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        titleView.setVisibility(View.GONE);
                        toolbar.setVisibility(View.INVISIBLE);
                        BusProvider.getInstance().post(new HomeEvent.AppBarExpandEvent(true));
                        break;
                    // IDLE reports the bar as not expanded, the same as COLLAPSED, but leaves the
                    // title as the last transition set it.
                    case IDLE:
                        toolbar.setVisibility(View.VISIBLE);
                        BusProvider.getInstance().post(new HomeEvent.AppBarExpandEvent(false));
                        break;
                    case COLLAPSING:
                        titleView.setVisibility(View.VISIBLE);
                        // Cleared before stop and set before start, because start returns early
                        // while this flag is false.
                        isTopVisiable = false;
                        stop();
                        break;
                    case EXPANDING:
                        titleView.setVisibility(View.GONE);
                        isTopVisiable = true;
                        start();
                        break;
                    case COLLAPSED:
                        titleView.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        BusProvider.getInstance().post(new HomeEvent.AppBarExpandEvent(false));
                        break;
                }

            }
        };

        // Removed again in onDestroyView through the stored reference.
        appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);

    }

    /**
     * Each bus handler only asks the presenter to reload. The result comes back through the
     * matching render method.
     */
    @Subscribe
    public void onPublishedActivitiesEvent(DxService.PublishedActivitiesEvent event) {
        homePresenter.loadDxActivities();
    }

    @Subscribe
    public void onPublishedDynamicListEvent(DxService.PublishedDynamicListEvent event) {
        homePresenter.loadDynamicList();
    }

    @Subscribe
    public void onCustomQuoteChanged(HomeEvent.CustomQuoteChangeEvent event) {
        homePresenter.loadQuoteCustome();
    }

    @Subscribe
    public void onLoginSucceed(Event.LoginEvent loginEvent) {
        homePresenter.loadQuoteCustome();
    }

    @Subscribe
    public void onLogout(Event.LogoutEvent logoutEvent) {
        homePresenter.loadQuoteCustome();
    }

    @Override
    public void renderDxActivities(List<DxActivity> dxActivities) {
        // A null or empty list hides the banner and shows the plain title container instead. The
        // two views are always set opposite each other.
        if (dxActivities == null || dxActivities.size() == 0) {
            activityBannerView.setVisibility(View.GONE);
            tempTitleContainerView.setVisibility(View.VISIBLE);
        } else {
            activityBannerView.setVisibility(View.VISIBLE);
            tempTitleContainerView.setVisibility(View.GONE);
            activityBannerView.setData(dxActivities);
        }
    }

    @Override
    public void renderDynamicList(List<String> dynamicList) {
        // Hidden outright when the dynamic setting is off. Otherwise an empty list hides the view
        // only when getCount is already 0. Example: after three items were shown, an empty refresh
        // leaves the view visible with those three.
        if (!Util.isShowDynamic(getActivity())) {
            dynamicBroadcastView.setVisibility(View.GONE);
        } else {
            if (dynamicList == null || dynamicList.size() == 0) {
                if (dynamicBroadcastView.getCount() == 0) {
                    dynamicBroadcastView.setVisibility(View.GONE);
                }
            } else {
                dynamicBroadcastView.setVisibility(View.VISIBLE);
                dynamicBroadcastView.setDatas(dynamicList);
            }
        }
    }

    @Override
    public void renderQuoteCustome(List<Category> content) {
        // Depends on the adapter set in onViewCreated. setIndexText runs after setContent so that
        // it sees the new content.
        QuotesPricePagerAdapter quotesPricePagerAdapter = (QuotesPricePagerAdapter) quoteChooseView.getAdapter();
        quotesPricePagerAdapter.setContent(content);
        quoteChooseView.setIndexText();
    }

    @Override
    public void renderQuoteChanged(final Quote quote) {
        // Posting through the view's queue delivers the event on the main thread, where Otto
        // expects posts by default, even if the quote arrives from another thread. With no view,
        // the quote is dropped.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new HomeEvent.NewQuoteEvent(quote));
                }
            });
        }
    }
}
