/*
 * Drives the app's push handling under Robolectric. setUp leaves one logged-in user, u1, and an
 * empty queue of started services. Each test then either builds a NotificationMessage and hands it
 * to NotificationNavigation and NotificationUtil, or sends the push broadcast with a raw payload.
 * The outputs are the queues Robolectric keeps of started activities and services.
 * getNextStartedActivity consumes one intent per call, so a helper that reads the queue takes its
 * intent off before the next assertion. showDialog builds the requested NotificationDialogActivity
 * from such an intent, so cancel and confirm act on a real dialog.
 */
package com.dx168.efsmobile.notification;

import com.dx168.efsmobile.AppHost;
import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.application.SplashActivity;
import com.dx168.efsmobile.demo.TestActivity;
import com.dx168.efsmobile.me.feedback.FeedbackActivity;
import com.dx168.efsmobile.quote.QuoteDetailActivity;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.trade.create.CreateOrderActivity;
import com.dx168.efsmobile.trade.create.CreateSpecialOrderActivity;
import com.dx168.efsmobile.trade.holding.HoldingActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.easemob.chat.activity.ChatActivity;
import com.google.gson.Gson;
import com.nortevio.data.User;
import com.nortevio.data.e.Server;
import com.nortevio.notification.NotificationMessage;
import com.nortevio.notification.NotificationType;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;
import com.nortevio.tools.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushed messages: the receiver of the push service's broadcast, the screen each kind opens, the
 * splash screen started from a push, and the in-app notification dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationNavigationTest {
    private Application app;

    @Before
    public void setUp() {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Logging out before saving keeps u1 the only user; u1 is the username the LIVE_OPEN page
        // address is built with.
        UserHelper.getInstance(app).logout();
        UserHelper.getInstance(app).saveUser(new Gson().fromJson("{\"username\":\"u1\"}", User.class));
        // Empties the started-service queue, so the DxService start read in the first test can
        // only come from the NEWS_MOVE message.
        while (shadowOf(app).getNextStartedService() != null) {
            // DxApplication's own start of DxService
        }
    }

    @Test
    public void eachKindOfPushOpensTheScreenItNames() {
        // BUY_ORDER opens the special order form as a buy, with the message's sid NFXG.NI passed
        // as the quote id.
        Intent buy = open(NotificationType.BUY_ORDER);
        assertEquals(CreateSpecialOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("buy", buy.getStringExtra("intent_operation"));
        assertEquals("NFXG.NI", buy.getStringExtra("intent_quote_id"));
        assertEquals(HoldingActivity.class.getName(), open(NotificationType.STOP_PROFIT_LOSS_REMIND).getComponent().getClassName());
        assertEquals(CreateOrderActivity.class.getName(), open(NotificationType.DELEGATE_ORDER).getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), open(NotificationType.CHAT_MESSAGE).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), open(NotificationType.FEEDBACK).getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), open(NotificationType.STRATEGY).getComponent().getClassName());
        // The live page address is the LIVE_PAGE template formatted with the logged-in username,
        // here u1 from setUp.
        assertEquals(String.format(PageDomain.get(PageDomainType.LIVE_PAGE), "u1"),
                open(NotificationType.LIVE_OPEN).getStringExtra(WebViewActivity.KEY_URL));

        // The warning carries both sid and klineType from message() into the quote detail extras.
        Intent warning = open(NotificationType.QKX_WARNING);
        assertEquals(QuoteDetailActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("NFXG.NI", warning.getStringExtra("category_id"));
        assertEquals("k5m", warning.getStringExtra("klineType"));

        // ACTIVITY_STOPPED goes to MainActivity's index with selected_index 1.
        Intent stopped = open(NotificationType.ACTIVITY_STOPPED);
        assertEquals(MainActivity.class.getName(), stopped.getComponent().getClassName());
        assertEquals(MainActivity.NavigateType.INDEX, stopped.getSerializableExtra("navigateType"));
        assertEquals(1, stopped.getSerializableExtra("selected_index"));
        assertEquals(MainActivity.class.getName(), open(NotificationType.NEWS).getComponent().getClassName());

        // NEWS_MOVE starts no screen; it starts DxService instead, with the whole message under
        // the same NotificationMessage key, so contentId 7 from message() comes back.
        assertNull(open(NotificationType.NEWS_MOVE));
        Intent article = shadowOf(app).getNextStartedService();
        assertEquals(DxService.class.getName(), article.getComponent().getClassName());
        assertEquals(7, ((NotificationMessage) article.getParcelableExtra("NotificationMessage")).contentId);
    }

    @Test
    public void dialogCancelOnlyCloses() {
        // The test screen's common-dialog button asks for the notification dialog screen whose
        // message is checked next.
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.btn_test_common_dialog).performClick();
        Activity news = showDialog("测试，哈哈哈");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog_cancel).performClick();
        // Runs the work the click posted before checking that the dialog screen finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.isFinishing());
        // showDialog already took the dialog screen's own intent off the queue, so null here shows
        // that cancel started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushInFrontShowsItsDialogAndDotAndANonJsonPushNothing() {
        // A payload that isn't JSON starts no screen at all.
        push("not json");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Without the process setup of the background test, the push asks for the dialog screen,
        // and the red-dot preference gets the bit tested below set.
        push("{\"type\":5001,\"text\":\"buy now\",\"sid\":\"NFXG.NI\"}");
        assertTrue((SharedPreferenceUtil.getSharedPreference(app).getLong(RedDotHelper.PREFERENCE_KEY_RED_DOT, 0) & 0x200000L) != 0);
        Activity dialogActivity = showDialog("buy now");
        // Confirm opens what the push names, here the special order form for sid NFXG.NI, and
        // finishes the dialog screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateSpecialOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("NFXG.NI", order.getStringExtra("intent_quote_id"));
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void aPushInTheBackgroundIsANotificationThatOpensSplashThenItsScreen() throws Exception {
        // Preferences the splash screen starts from in this test: the first-use key stored as
        // false and the agent id of Server.DX.
        SharedPreferenceUtil.saveBoolean(app, "first_use1.1.5", false);
        Util.setAgentId(app, Server.DX.serverId);
        // A single process entry with cached importance makes the app look to be in the
        // background, so the push becomes a system notification and starts no screen itself.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        push("{\"type\":3,\"text\":\"price\",\"sid\":\"NFXG.NI\",\"klineType\":\"k5m\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("price", shadowOf(notification).getContentText());
        // Sending the content intent acts as a tap; the class check after it shows the splash
        // screen is what starts.
        notification.contentIntent.send();
        assertEquals(SplashActivity.class.getName(), AppHost.startNext().getClass().getName());
        // Ten seconds of main-looper time let the splash screen run its delayed steps, after which
        // it has started two screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // getNextStartedActivity hands back the most recent start first, so the quote detail was
        // started after MainActivity.
        Intent quote = shadowOf(app).getNextStartedActivity();
        assertEquals(QuoteDetailActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("k5m", quote.getStringExtra("klineType"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChatPushShowsTheChatBadgeOnTheHomeTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The chat action on the first tab's toolbar; its parent FrameLayout holds the badge as
        // its second child.
        View chat = main.get().getSupportFragmentManager().findFragmentByTag("tab_0").getView()
                .findViewById(R.id.toolbar_right_text_action);
        push("{\"type\":6001,\"text\":\"hi\"}");
        // A pause and resume give the screen its resume pass before the badge's visibility is
        // read.
        main.pause().resume();
        assertEquals(View.VISIBLE, ((FrameLayout) chat.getParent()).getChildAt(1).getVisibility());
    }

    /** Starts the dialog screen that the app asked for, and checks the message its dialog shows. */
    private Activity showDialog(String text) {
        // Consumes the started intent, so afterwards the queue holds only what the dialog's
        // buttons start.
        Activity activity = Robolectric.buildActivity(NotificationDialogActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(text, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_dialog_message)).getText().toString());
        return activity;
    }

    private void push(String payload) {
        // Sends the action the push receiver listens for, limited to this package, with the
        // payload as UTF-8 bytes; idling the main looper lets the receiver's work finish before
        // the caller checks.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.efsmobile").setPackage(app.getPackageName())
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationMessage message(NotificationType type) {
        // Fills every field any kind reads, so one message serves all kinds; the tests check sid
        // NFXG.NI, klineType k5m and contentId 7.
        NotificationMessage message = new NotificationMessage();
        message.type = type;
        message.text = "text";
        message.sid = "NFXG.NI";
        message.klineType = "k5m";
        message.planId = "p1";
        message.yieldRate = "3.5";
        message.contentId = 7;
        return message;
    }

    /** Opens what the push names, as the dialog's confirm does, and returns the screen on top. */
    private Intent open(NotificationType type) {
        // The message goes under the same extra key that the DxService intent later carries it
        // under.
        Intent push = new Intent().putExtra("NotificationMessage", message(type));
        NotificationUtil.launchNotificationNav(app, NotificationNavigation.getInstance().buildIntents(app, push));
        // Null when the kind starts no screen, as NEWS_MOVE does.
        return shadowOf(app).getNextStartedActivity();
    }
}
