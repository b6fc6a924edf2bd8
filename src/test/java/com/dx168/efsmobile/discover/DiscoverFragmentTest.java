/*
 * Checks MainActivity's Discovery tab against a user saved with only a username: its subtitles,
 * the screen each row starts, the chat button's login redirect and red dot, and RedDotHelper's
 * per-type dots. openTab() builds MainActivity, switches to the tab and keeps the
 * DiscoverFragment's view in page. click() taps a view on that page, runs the main looper and
 * returns the next started activity, or null when nothing was started. Each check reads from the
 * application's shadow queue the intent that its own click produced.
 */
package com.dx168.efsmobile.discover;

import com.dx168.efsmobile.AppHost;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.discover.calendar.CalendarActivity;
import com.dx168.efsmobile.me.LoginActivity;
import com.dx168.efsmobile.me.MeFragment;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.easemob.chat.activity.ChatActivity;
import com.google.gson.Gson;
import com.nortevio.data.User;
import com.nortevio.tools.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discovery tab as MainActivity shows it: its rows, subtitles and chat button with red dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoverFragmentTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private View page;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Logs out first so no earlier user remains, then saves a user with only username u1,
        // which later shows up in the live-hall URL.
        UserHelper.getInstance(app).logout();
        UserHelper.getInstance(app).saveUser(new Gson().fromJson("{\"username\":\"u1\"}", User.class));
    }

    private void openTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_discovery).performClick();
        // Idling the main looper commits the tab switch, so the fragment's view exists when it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the view of the DiscoverFragment among the activity's fragments; page stays null
        // if none is attached.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DiscoverFragment) {
                page = fragment.getView();
            }
        }
    }

    private Intent click(int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsTargetUnderTheBundledSubtitles() {
        openTab();
        assertEquals(app.getString(R.string.live_hall_describe), text(R.id.tv_live_hall_describe));
        assertEquals(app.getString(R.string.school_describe), text(R.id.tv_school_describe));

        Intent live = click(R.id.rl_live_hall);
        assertEquals(WebViewActivity.class.getName(), live.getComponent().getClassName());
        // The live page address is a format string, filled here with the saved username u1.
        assertEquals(String.format(PageDomain.get(PageDomainType.LIVE_PAGE), "u1"), live.getStringExtra(WebViewActivity.KEY_URL));

        Intent activities = click(R.id.rl_activities);
        // The activities URL is the configured address with &userType=0 appended, for the user
        // saved in setUp.
        assertEquals(PageDomain.get(PageDomainType.DISCOVER_ACTIVITY_PAGE) + "&userType=0", activities.getStringExtra(WebViewActivity.KEY_URL));
        assertEquals(PageDomain.get(PageDomainType.DISCOVER_SCHOOL_PAGE), click(R.id.rl_school).getStringExtra(WebViewActivity.KEY_URL));
        assertEquals(CalendarActivity.class.getName(), click(R.id.rl_calendar).getComponent().getClassName());

        // The VIP row starts no activity; it only shows a toast, whose text is checked next.
        assertNull(click(R.id.rl_vip));
        assertEquals("顶尖高手", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatWhenLoggedOutOpensTradeLoginWithTheChatPendingAndShowsTheChatRedDotUntilLogout() {
        // Marked before openTab so the chat dot is already set when the tab first binds its views.
        RedDotHelper.mark(app, 6001);
        openTab();
        Intent login = click(R.id.toolbar_right_text_action);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Starting LoginActivity with the intent the chat button sent makes it forward to
        // TradeLoginActivity, carrying ChatActivity's class name as the screen to open afterwards.
        AppHost.start(LoginActivity.class, login);
        Intent tradeLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(TradeLoginActivity.class.getName(), tradeLogin.getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), tradeLogin.getStringExtra(LoginActivity.PENDING_ACTIVITY_CLASS_NAME));

        View chat = page.findViewById(R.id.toolbar_right_text_action);
        // The dot is the second child of the FrameLayout around the chat button, hence
        // getChildAt(1).
        FrameLayout badgeHolder = (FrameLayout) chat.getParent();
        assertEquals(View.VISIBLE, badgeHolder.getChildAt(1).getVisibility());

        MeFragment.logout(app);
        // Pausing and resuming makes the tab bind its dots again, which hides the chat dot once
        // the user is logged out.
        controller.pause().resume();
        assertEquals(View.GONE, badgeHolder.getChildAt(1).getVisibility());
    }

    @Test
    public void aQuotePushDotLeavesTheFeedbackAndVisitorDotsClear() {
        RedDotHelper.mark(app, 23);
        View view = new View(app);
        // The view needs a parent so RedDotHelper can wrap it; a FrameLayout parent is how the
        // test sees that a dot was attached.
        new LinearLayout(app).addView(view);
        RedDotHelper.update(view, RedDotHelper.Type.FEEDBACK);
        RedDotHelper.update(view, RedDotHelper.Type.VISITOR);
        // Neither the feedback nor the visitor type gets a dot from the mark made above, so the
        // view keeps its LinearLayout parent.
        assertFalse(view.getParent() instanceof FrameLayout);
        RedDotHelper.update(view, RedDotHelper.Type.QUOTE_PUSH);
        assertTrue(view.getParent() instanceof FrameLayout);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
