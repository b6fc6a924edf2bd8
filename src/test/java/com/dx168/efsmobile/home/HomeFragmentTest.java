/*
 * Exercises HomeFragment inside MainActivity, with DxService created from the intent the
 * application started and the local back end answering requests. setUp retires any process-wide
 * LaunchActivityHandler left by an earlier test and builds the service. openHome() then builds
 * MainActivity and finds the home fragment under the tag tab_0, and the helpers reach its child
 * fragments and quote pages. Tests compare the screen with content, the back end's data; one test
 * empties its event list for a while and restores it. tearDown destroys the activity and the
 * service and logs out, so nothing carries into the next test.
 */
package com.dx168.efsmobile.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.application.HomeWindowActivity;
import com.dx168.efsmobile.application.LaunchActivityHandler;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.widgets.ActivityBannerView;
import com.dx168.efsmobile.widgets.AdvertisementDialog;
import com.dx168.efsmobile.widgets.DynamicBroadcastView;
import com.google.gson.Gson;
import com.nortevio.data.DxActivity;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.tools.UserHelper;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Main tab as MainActivity shows it, with DxService running, against the local back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {
    private Application app;
    /**
     * The back end's data, shared across tests: assertions compare against it, and any change a
     * test makes to it must be undone.
     */
    private Content content;
    private ServiceController<DxService> service;
    private ActivityController<MainActivity> main;
    /**
     * Set by openHome(); tests that never call it leave main, homeFragment and home null.
     */
    private HomeFragment homeFragment;
    private View home;

    /** Before the application is made, so that its start-up requests (config sync) are answered. */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        content = Backend.start().content;
        app = RuntimeEnvironment.getApplication();
        // The launch handler is a process singleton: each test's application gets a fresh one, and
        // an earlier test's, whose answers may still arrive, shows nothing on this test's screens.
        Field handler = LaunchActivityHandler.class.getDeclaredField("launchActivityHandler");
        handler.setAccessible(true);
        if (handler.get(null) != null) {
            ((LaunchActivityHandler) handler.get(null)).unregister();
            // Its pop-up window would reach this test's MainActivity through the bus: it is dropped.
            Field posts = LaunchActivityHandler.class.getDeclaredField("handler");
            posts.setAccessible(true);
            // A Handler whose sendMessageAtTime returns false drops every message and post, since
            // both go through that method, so late answers to the old handler reach no screen.
            posts.set(handler.get(null), new Handler(Looper.getMainLooper()) {
                @Override
                public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                    return false;
                }
            });
        }
        // Clearing the field makes the next getInstance call build a fresh handler for this test's
        // application.
        handler.set(null, null);
        Intent started;
        // Drains every started service intent and creates DxService from the one naming it;
        // tearDown relies on service having been set here.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DxService.class.getName())) {
                service = Robolectric.buildService(DxService.class, started).create();
            }
        }
    }

    @After
    public void tearDown() {
        if (main != null) {
            // main stays null when the test never opened Home.
            main.pause().stop().destroy();
        }
        service.destroy();
        // One test stores a token; logging out keeps it from reaching the next test.
        UserHelper.getInstance(app).logout();
    }

    private void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle(100);
        // tab_0 is the tag under which MainActivity holds the home tab, and tab_1 the next tab.
        homeFragment = (HomeFragment) main.get().getSupportFragmentManager().findFragmentByTag("tab_0");
        home = homeFragment.getView();
    }

    /**
     * Returns the first child fragment of the given class, or null when none is attached.
     */
    private <T extends Fragment> T child(Class<T> cls) {
        for (Fragment fragment : homeFragment.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    private QuotesPriceFragment quotePage(int position) {
        return (QuotesPriceFragment) homeFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_quote_choose + ":" + position);
    }

    @Test
    public void dxServiceLoadsFillBannerAndTickerAndTheStripShowsLivePrices() throws Exception {
        // Connecting the quote proxy lets categories and live prices load before the home screen
        // opens.
        MessageProxy.getInstance().connect(app);
        AppHost.waitFor(() -> CategoryHelper.getCategoryById(app, "NFXG.PD") != null && Util.isShowDynamic(app), 15000);
        // Saved in this order, the three categories fill page 0's slots, so items[1] opens NFXG.PT
        // and page 1 begins with the add slot, which makes the index read 1/2.
        for (String id : new String[]{"NFXG.AG", "NFXG.PT", "NFXG.PD"}) {
            QuoteUtil.saveSelectedCategory(app, CategoryHelper.getCategoryById(app, id));
        }
        openHome();
        final ActivityBannerView banner = (ActivityBannerView) home.findViewById(R.id.activity_banner_view);
        final DynamicBroadcastView ticker = (DynamicBroadcastView) home.findViewById(R.id.dy_broadcast);
        // A price text other than "--" means a live price has arrived for the third category on
        // page 0.
        AppHost.waitFor(() -> banner.getVisibility() == View.VISIBLE && ticker.getVisibility() == View.VISIBLE
                && quotePage(0) != null && !"--".equals(quotePage(0).items[2].priceText.getText().toString()), 15000);
        assertEquals(content.bids.size(), ticker.getCount());
        assertEquals(content.bids.get(0).text, ticker.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.ll_temp_title_container).getVisibility());
        assertEquals("1/2", ((TextView) home.findViewById(R.id.tv_quote_choose_index)).getText().toString());
        // The hint container shows while no token is stored; it is hidden again once a token is
        // saved and the home tab is shown anew.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_hint_container).getVisibility());

        quotePage(0).items[1].section.performClick();
        assertEquals("NFXG.PT", shadowOf(app).getNextStartedActivity().getStringExtra("category_id"));

        QuotesPriceFragment.QuotePriceViewHolder addSlot = quotePage(1).items[0];
        assertEquals(View.VISIBLE, addSlot.addQuoteButton.getVisibility());
        // Tapping the add slot switches to tab_1 and hides the home fragment.
        addSlot.section.performClick();
        AppHost.idle(100);
        assertFalse(main.get().getSupportFragmentManager().findFragmentByTag("tab_1").isHidden());
        assertTrue(homeFragment.isHidden());

        UserHelper.getInstance(app).putString(UserHelper.TOKEN, "token");
        main.get().findViewById(R.id.tab_main).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rl_hint_container).getVisibility());
    }

    @Test
    public void aNewBannerListRebindsThePageAlreadyShown() {
        // A bare activity hosts the banner alone, so this test needs neither MainActivity nor the
        // service.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityBannerView banner = new ActivityBannerView(host);
        host.setContentView(banner);
        banner.setData(Collections.singletonList(new Gson().fromJson("{title:'旧活动',url:'http://127.0.0.1/a'}", DxActivity.class)));
        AppHost.idle(100);
        // A second list set while the first page is shown must rebind that page: the click then
        // carries the new title, not the old one.
        banner.setData(Collections.singletonList(new Gson().fromJson("{title:'新活动',url:'http://127.0.0.1/b'}", DxActivity.class)));
        AppHost.idle(100);
        banner.findViewById(R.id.iv_image).performClick();
        assertEquals("新活动", shadowOf(app).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_TITLE));
    }

    @Test
    public void collapsingTheAppBarShowsTheTitleAndLocksPullToRefresh() throws Exception {
        openHome();
        AppBarLayout appBar = (AppBarLayout) home.findViewById(R.id.appbar);
        ImportantEventFragment events = child(ImportantEventFragment.class);
        // false as the second argument changes the bar without animation; the 300 ms idle lets the
        // offset change reach the title and the list.
        appBar.setExpanded(false, false);
        AppHost.idle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_title).getVisibility());
        // Collapsed, the title shows and the event list cannot be pulled to refresh; expanding
        // reverses both.
        assertFalse(events.swipeRefreshLayout.isEnabled());

        appBar.setExpanded(true, false);
        AppHost.idle(300);
        assertEquals(View.GONE, home.findViewById(R.id.tv_title).getVisibility());
        assertTrue(events.swipeRefreshLayout.isEnabled());
    }

    @Test
    public void importantEventsPageByTimeRefreshAndOpenTheArticle() throws Exception {
        openHome();
        final ImportantEventFragment events = child(ImportantEventFragment.class);
        // The first page holds 10 events, and the adapter's timestamp is the publish time of the
        // last one loaded, events.get(9).
        AppHost.waitFor(() -> events.adapter.getItemCount() >= 10, 15000);
        assertEquals(content.events.get(9).publishTime, events.adapter.getTimestamp());

        // Scrolling past the last row loads the next page; the timestamp then moves to the new
        // last event, index 19 when 20 are loaded.
        events.fcRecycleView.scrollToPosition(events.adapter.getItemCount());
        AppHost.waitFor(() -> events.adapter.getItemCount() >= 20, 15000);
        assertEquals(content.events.get(events.adapter.getItemCount() - 1).publishTime, events.adapter.getTimestamp());

        events.fcRecycleView.scrollToPosition(0);
        // A refresh replaces the list with the first 10 events again.
        events.onRefresh();
        AppHost.waitFor(() -> events.adapter.getItemCount() == 10, 15000);

        View first = events.fcRecycleView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(content.events.get(0).title, ((TextView) first.findViewById(R.id.tv_event_title)).getText().toString());
        first.performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The article URL is the event's url with a query string appended, hence the check for
        // that prefix followed by "?".
        assertTrue(url, url.startsWith(content.events.get(0).url + "?"));
        assertEquals(content.events.get(0).title, web.getTitle().toString());

        // A pull answered with no events: the empty view replaces the list, whose spinner stops.
        List<Content.Event> all = new ArrayList<>(content.events);
        content.events.clear();
        try {
            // The first idle lets earlier work finish; the finally block puts the events back so
            // later tests see the full list.
            AppHost.idle(600);
            // onRefresh is called directly, so the spinner is turned on by hand to check that the
            // empty answer switches it off.
            events.swipeRefreshLayout.setRefreshing(true);
            events.onRefresh();
            AppHost.waitFor(() -> events.adapter.getItemCount() == 0, 15000);
            AppHost.idle(600);
            assertFalse(events.swipeRefreshLayout.isRefreshing());
        } finally {
            content.events.addAll(all);
        }
    }

    @Test
    public void popUpWindowAndLaunchAdOpenOnceAndTheirTapsOpenTheirPages() throws Exception {
        openHome();
        // Asks for the launch content; the wait ends only once both the ad dialog and the pop-up
        // window's activity have appeared, within 20 s.
        LaunchActivityHandler.getInstance(app).loadLaunchActivity();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdvertisementDialog
                && shadowOf(app).peekNextStartedActivity() != null, 20000);
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeWindowActivity.class.getName(), window.getComponent().getClassName());

        AdvertisementDialog ad = (AdvertisementDialog) ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.iv_image).performClick();
        // The ad opens the trade plan page, whose URL carries the first plan's id and yield rate
        // as query parameters.
        Uri plan = Uri.parse(shadowOf(app).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_URL));
        assertTrue(plan.toString().startsWith(PageDomain.get(PageDomainType.TRADE_PLAN_PAGE)));
        assertEquals(content.plans.get(0).id, plan.getQueryParameter("planId"));
        assertEquals(content.plans.get(0).ext.get("yieldRate"), plan.getQueryParameter("yieldRate"));

        // Leaving Home and coming back, then 3000 ms of idle, still leaves one dialog ever shown
        // and no new activity, so both appear only once.
        main.get().findViewById(R.id.tab_discovery).performClick();
        main.get().findViewById(R.id.tab_main).performClick();
        AppHost.idle(3000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        HomeWindowActivity popUp = Robolectric.buildActivity(HomeWindowActivity.class, window).setup().get();
        popUp.findViewById(R.id.iv_page).performClick();
        assertEquals(content.popWindow.url, shadowOf(app).getNextStartedActivity().getStringExtra(WebViewActivity.KEY_URL));
        // Tapping the page opens the pop-up's URL and finishes the window.
        assertTrue(popUp.isFinishing());
    }
}
