/*
 * Drives MainActivity's Living tab under Robolectric. setUp waits for the quote categories to
 * load, saves two chosen categories and a logged-in user, then opens the tab and keeps the
 * LiveTvFragment, its view and its LiveBridgeWebView in fields for the tests. The tests check the
 * URL the web view loaded, the price bar and its chart toggle, and the bridge handlers called
 * through the web view's JavaScript interface. They also check which class owns MessageProxy's
 * single quote listener after tab switches. Every wait runs the main looper through idle, so
 * queued posts complete before the assertions read their effects.
 */
package com.dx168.efsmobile.live;

import com.dx168.efsmobile.AppHost;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belromex.library.provider.ServerDomain;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.home.presenter.HomePresenter;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.trade.order.widget.GlobalQuotePriceView;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.webview.model.Share;
import com.dx168.efsmobile.widgets.PictureDialog;
import com.google.gson.Gson;
import com.nortevio.data.User;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.tools.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Living tab as MainActivity shows it: the live room page, the price bar with its chart, and
 * the page's bridge calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTvFragmentTest {
    private Application app;
    /**
     * Found by type among the activity's fragments in setUp; if several LiveTvFragments exist the
     * last one is kept, and if none exists setUp fails at getView.
     */
    private Fragment live;
    private View page;
    private LiveBridgeWebView webView;
    /**
     * Kept so the tests can click other tabs and drive pause and resume on the same activity.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        // The category list arrives asynchronously after connect. The loop polls every 50 ms,
        // running the looper each time, for up to 15 s until NFXG.PT is known; after the deadline
        // it simply stops and the lookups below may return null.
        MessageProxy.getInstance().connect(app);
        long deadline = System.currentTimeMillis() + 15000;
        while (CategoryHelper.getCategoryById(app, "NFXG.PT") == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        // Saved in this order: the price bar is expected to show NFXG.NI first and move to NFXG.PT
        // on a click, as the first test asserts.
        QuoteUtil.saveSelectedCategory(app, CategoryHelper.getCategoryById(app, "NFXG.NI"));
        QuoteUtil.saveSelectedCategory(app, CategoryHelper.getCategoryById(app, "NFXG.PT"));
        UserHelper user = UserHelper.getInstance(app);
        // logout first, so the token and user below replace any earlier session; u1, 880001 and
        // tk1 are the values the live-room URL must carry.
        user.logout();
        user.putString(UserHelper.TOKEN, "tk1");
        user.saveUser(new Gson().fromJson("{\"username\":\"u1\",\"tradeAccount\":\"880001\"}", User.class));

        // setup() takes the activity through create, start and resume; clicking the tab and then
        // idling lets the fragment transaction commit before the fragments are searched.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.findViewById(R.id.tab_living).performClick();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LiveTvFragment) {
                live = fragment;
            }
        }
        page = live.getView();
        webView = (LiveBridgeWebView) page.findViewById(R.id.web_view);
    }

    @Test
    public void liveRoomCarriesUserAndTokenAndThePriceBarFollowsTheChosenCategory() throws Exception {
        // Room 102 is fixed, and the three query values come from the user saved in setUp; host
        // and port come from ServerDomain, so the check holds for whatever server is configured.
        assertEquals("http://" + ServerDomain.getHost() + ":" + ServerDomain.HTTP_PORT
                + "/s/hd?roomId=102&username=u1&tradeaccount=880001&token=tk1", shadowOf(webView).getLastLoadedUrl());

        TextView name = (TextView) page.findViewById(R.id.tv_global_quote_name);
        TextView price = (TextView) page.findViewById(R.id.tv_global_quote_price);
        assertEquals(CategoryHelper.getCategoryById(app, "NFXG.NI").name, name.getText().toString());
        // The price shows the placeholder "--" until a quote arrives. The loop polls for up to 15
        // s, then requires digits and dots only, so a still-showing placeholder or a signed value
        // fails.
        long deadline = System.currentTimeMillis() + 15000;
        while ("--".equals(price.getText().toString()) && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(price.getText().toString().matches("[0-9.]+"));

        // The first click shows the chart container and adds the child fragment tagged
        // createChart. Clicking the name moves the bar to the other saved category, and a second
        // click on the chart icon hides the container.
        page.findViewById(R.id.iv_showChart).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_chart_container).getVisibility());
        assertNotNull(live.getChildFragmentManager().findFragmentByTag("createChart"));
        name.performClick();
        assertEquals(CategoryHelper.getCategoryById(app, "NFXG.PT").name, name.getText().toString());
        page.findViewById(R.id.iv_showChart).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.fl_chart_container).getVisibility());
    }

    @Test
    public void bridgeCallsOpenWhatTheyNameAndTheLoggingOnesOpenNothing() throws Exception {
        // js idles after each call, so an activity started by a handler is already queued;
        // getNextStartedActivity pops intents in order, so each check consumes exactly one.
        js("ytx:navigate", "{\"type\":\"Quote\",\"data\":{\"quoteId\":\"NFXG.NI\"}}");
        Intent quote = shadowOf(app).getNextStartedActivity();
        assertEquals(QuoteDetailActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("NFXG.NI", quote.getStringExtra("category_id"));

        js("ytx:navigate", "{\"type\":\"TradeLogin\",\"data\":{}}");
        Intent tradeLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(TradeLoginActivity.class.getName(), tradeLogin.getComponent().getClassName());
        assertTrue(tradeLogin.getBooleanExtra("show_login", false));

        String picture = "http://" + ServerDomain.getHost() + ":" + ServerDomain.HTTP_PORT + "/page/b.png";
        // The urls array starts with a null entry and index 1 points at the picture; with this
        // input the only requirement is that a PictureDialog is shown.
        js("ytx:navigate", "{\"type\":\"Image\",\"data\":{\"urls\":[null,\"" + picture + "\"],\"index\":1}}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PictureDialog);

        js("ytx:share", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"U\"}");
        Intent share = shadowOf(app).getNextStartedActivity();
        // The share is wrapped in a chooser; the inner intent's text joins content and url with a
        // newline and leaves the title out.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("C\nU", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // An activity page opens with the user's token; its share link leaves the token out.
        js("ytx:navigate", "{\"type\":\"Activity\",\"data\":{\"url\":\"http://h/a\",\"title\":\"A\",\"id\":7}}");
        Intent activityPage = shadowOf(app).getNextStartedActivity();
        assertTrue(activityPage.getStringExtra(WebViewActivity.KEY_URL).startsWith("http://h/a?token=tk1&"));
        assertEquals("http://h/a?activityId=7&username=u1", ((Share) activityPage.getSerializableExtra(WebViewActivity.KEY_SHARE)).url);

        js("ytx:phoneBound", "{}");
        // Reads the stored user as the text of the dx_user preferences, so the check depends on
        // its JSON form containing "hasPhone":true.
        assertTrue(app.getSharedPreferences("dx_user", 0).getAll().toString().contains("\"hasPhone\":true"));

        js("ytx:analytics", "{\"step\":\"2\"}");
        js("ytx:destroy", "");
        // Neither analytics nor destroy may start an activity; null here also shows that no
        // earlier call left an extra intent queued.
        assertNull(shadowOf(app).getNextStartedActivity());

        js("ytx:navigate", "{\"type\":\"JumpToHome\"}");
        // JumpToHome switches tabs rather than starting an activity, so the Living fragment ends
        // up hidden.
        assertTrue(live.isHidden());
    }

    @Test
    public void onlyTheShownTabHoldsTheQuotesAfterTabSwitchesAndComingBack() throws Exception {
        main.get().findViewById(R.id.tab_main).performClick();
        idle();
        main.get().findViewById(R.id.tab_living).performClick();
        idle();
        // After leaving the Living tab and coming back, the quote listener belongs to the price
        // bar view.
        assertEquals(GlobalQuotePriceView.class, quoteListenerOwner());
        main.get().findViewById(R.id.tab_main).performClick();
        idle();
        // Back from another screen: the hidden Living tab resumes too, after Home.
        main.pause().resume();
        // Even though the hidden Living tab also resumes, the listener must end with Home's
        // presenter, and the web view must still have received onResume.
        assertEquals(HomePresenter.class, quoteListenerOwner());
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }

    /**
     * MessageProxy keeps one listener in a private field named listener. This reads it by
     * reflection and returns the class that encloses the listener's class, so an inner or
     * anonymous listener names its owner. A null listener throws NullPointerException here; a
     * top-level listener class yields null.
     */
    private static Class<?> quoteListenerOwner() throws Exception {
        Field listener = MessageProxy.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return listener.get(MessageProxy.getInstance()).getClass().getEnclosingClass();
    }

    /** A call from the page, as the page's script makes it through the bridge. */
    private void js(String handlerName, String data) throws Exception {
        // The object registered under BRIDGE_NAME is fetched and its three-String send method is
        // called by reflection with a null third argument; setAccessible lets the call through
        // even when the object's class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface(LiveBridgeWebView.BRIDGE_NAME);
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handlerName, data, null);
        idle();
    }

    /**
     * Runs the tasks already due on the main looper; tasks posted with a delay into the future
     * stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
