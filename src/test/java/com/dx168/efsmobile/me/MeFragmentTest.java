/*
 * Opens MainActivity's Mine tab under Robolectric against a local Backend and follows each row to
 * the activity it starts, first logged out and then logged in. It then drives personal settings
 * through an avatar upload, a nickname change and logout. Two static helpers are shared with other
 * test classes. login gets a real session from the back end's user-centre API and stores it as the
 * login screens do, and next pops the next started activity and checks its class. Started intents
 * queue up on the application, so each click is followed by next to keep them consumed in order;
 * openMine empties the queue first.
 */
package com.dx168.efsmobile.me;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.library.provider.ApiFactory;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.me.feedback.FeedbackActivity;
import com.dx168.efsmobile.trade.login.ChangeTradePasswordActivity;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.trade.TradeHelper;
import com.easemob.chat.activity.ChatActivity;
import com.nortevio.data.LoginResult;
import com.nortevio.data.Result;
import com.nortevio.image.file.selector.ImageFileActivity;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine tab as MainActivity shows it, and the personal settings it leads to, against the local
 * back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeFragmentTest {
    private Application app;
    private Backend backend;
    /**
     * Null until a test builds MainActivity; tearDown destroys it only in that case.
     */
    private ActivityController<MainActivity> main;
    private View me;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppHost.idle(10); // lets butterknife take clicks again (its click guard is static)
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Both logins are cleared because login stores both a user session and a trade token.
        UserHelper.getInstance(app).logout();
        TradeHelper.clearLoginInfo(app);
    }

    /** Logs the app in as the login screens do, with a session from the back end's user centre. */
    public static void login(String account, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks for the first result of the Rx call and sends 1.1.5 as the client version; a
        // result without datas makes the next line throw.
        Result<LoginResult> result = ApiFactory.getUserCenterApi().login(account, password, "1.1.5").toBlocking().first();
        LoginActivity.loginSuccess(app, account, password, result.datas.user, result.datas.token);
        // The trade side is marked logged in with a fixed token that does not come from the back
        // end.
        TradeHelper.saveLoginAccount(app, account);
        TradeHelper.saveLoginToken(app, "trade-token");
    }

    /** The next activity the app asked for, checked to be of the given class. */
    public static Intent next(Class<? extends Activity> cls) {
        // Throws NullPointerException when nothing was started, so a missing start fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The Mine fragment is found by the tag tab_5. Intents queued while MainActivity was built are
     * cleared, so click asserts only on the row's own start.
     */
    private void openMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        AppHost.idle(100);
        me = main.get().getSupportFragmentManager().findFragmentByTag("tab_5").getView();
        shadowOf(app).clearNextStartedActivities();
    }

    private int visibility(int id) {
        return me.findViewById(id).getVisibility();
    }

    /**
     * Clicks a row, idles past the click guard, and returns the started intent after checking its
     * class.
     */
    private Intent click(int id, Class<? extends Activity> opens) {
        me.findViewById(id).performClick();
        AppHost.idle(10); // the click handlers take one click per frame
        return next(opens);
    }

    @Test
    public void loggedOutShowsTheLinksLoggedInTheUserAndEachRowOpensItsScreen() throws Exception {
        openMine();
        // Logged out, the login and open-account links show, while the nickname and the
        // trade-password row stay hidden.
        assertEquals(View.VISIBLE, visibility(R.id.ll_login_register));
        assertEquals(View.VISIBLE, visibility(R.id.rl_open_account));
        assertEquals(View.GONE, visibility(R.id.tv_nickname));
        assertEquals(View.GONE, visibility(R.id.rl_modify_trade_password));
        click(R.id.tv_login, LoginActivity.class);
        // The toolbar action opens a LoginActivity, which starts TradeLoginActivity. Posting a
        // successful TradeLoginEvent on the bus then lets the pending chat start.
        AppHost.start(LoginActivity.class, click(R.id.toolbar_right_text_action, LoginActivity.class));
        AppHost.start(TradeLoginActivity.class, next(TradeLoginActivity.class));
        BusProvider.getInstance().post(new com.dx168.efsmobile.trade.Event.TradeLoginEvent(true));
        next(ChatActivity.class); // the chat asked for before the login opens after it
        click(R.id.tv_register, LoginActivity.class);
        click(R.id.btn_open_account, TradeLoginActivity.class);
        // Push settings need a trade login first. The row starts TradeLoginActivity with
        // show_login set, and a RESULT_OK answer delivered to MainActivity then opens
        // PushSettingActivity.
        Intent login = click(R.id.rl_pushSetting, TradeLoginActivity.class);
        assertTrue(login.getBooleanExtra("show_login", false));
        shadowOf(main.get()).receiveResult(login, Activity.RESULT_OK, null);
        next(PushSettingActivity.class);

        backend.trading.setPassword("111111", "TRADE_PASSWORD");
        login("111111", "TRADE_PASSWORD");
        // The login happens outside the UI, so the tab only shows the user's data after a pause
        // and resume.
        main.pause().resume();
        assertEquals(View.GONE, visibility(R.id.ll_login_register));
        assertEquals(View.GONE, visibility(R.id.rl_open_account));
        assertEquals(backend.users.user("111111").nickname, ((TextView) me.findViewById(R.id.tv_nickname)).getText().toString());
        click(R.id.rl_modify_trade_password, ChangeTradePasswordActivity.class);
        click(R.id.rl_pushSetting, PushSettingActivity.class);
        click(R.id.rl_personSetting, EditActivity.class);
        click(R.id.rl_feedback, FeedbackActivity.class);
        click(R.id.rl_about, AboutActivity.class);
        click(R.id.toolbar_right_text_action, ChatActivity.class);
        assertEquals(PageDomain.get(PageDomainType.DISCOVER_SCHOOL_PAGE),
                click(R.id.rl_school, WebViewActivity.class).getStringExtra(WebViewActivity.KEY_URL));
        // The grid holds three entries; the second opens a web page titled with its name whose URL
        // path is /page/me/security, whatever the host.
        RecyclerView grid = (RecyclerView) me.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = next(WebViewActivity.class);
        assertEquals("资金安全", page.getStringExtra(WebViewActivity.KEY_TITLE));
        assertEquals("/page/me/security", Uri.parse(page.getStringExtra(WebViewActivity.KEY_URL)).getPath());
        // Publishing the installed versionCode makes the update row report that the app is
        // current.
        backend.profile.publish(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, "1.3.1", "");
        me.findViewById(R.id.rl_update).performClick();
        AppHost.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void aPagerMarkingTheTabVisibleBeforeItsViewExistsLeavesItToResume() {
        backend.trading.setPassword("111111", "TRADE_PASSWORD");
        login("111111", "TRADE_PASSWORD");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MeFragment page = new MeFragment();
        page.setUserVisibleHint(true);
        // commitNow runs the transaction synchronously, so getView is available on the next line.
        main.get().getSupportFragmentManager().beginTransaction().add(R.id.fl_main_container, page).commitNow();
        me = page.getView();
        assertEquals(backend.users.user("111111").nickname, ((TextView) me.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void personalSettingsUploadTheAvatarChangeTheNicknameAndLogOut() throws Exception {
        backend.trading.setPassword("111111", "TRADE_PASSWORD");
        login("111111", "TRADE_PASSWORD");
        openMine();
        Intent editIntent = click(R.id.rl_personSetting, EditActivity.class);
        final EditActivity edit = AppHost.start(EditActivity.class, editIntent);

        // The avatar row opens a popup, and its select-picture item starts ImageFileActivity.
        edit.findViewById(R.id.rl_avatar).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_selectPic).performClick();
        Intent pick = next(ImageFileActivity.class);
        ImageFileActivity picker = AppHost.start(ImageFileActivity.class, pick);
        // A small 8 by 8 RGB PNG is written to the app's files so its bytes can be compared with
        // what the back end receives.
        File png = new File(app.getFilesDir(), "avatar.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        final ImageView avatar = (ImageView) edit.findViewById(R.id.iv_avatar);
        final Drawable before = avatar.getDrawable();
        // The picker's own started activity is answered with the file's URI. The picker's result
        // is then handed to EditActivity as the answer to the pick intent, which starts the
        // upload.
        shadowOf(picker).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(edit).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.waitFor(() -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The last avatar the back end received must match the file byte for byte, and the stored
        // user's image URL must match the back end's.
        byte[] stored = backend.profile.avatars.get(backend.profile.avatars.size() - 1);
        assertArrayEquals(Files.readAllBytes(png.toPath()), stored);
        assertEquals(backend.users.user("111111").imgUrl, UserHelper.getInstance(app).getUser().getImgUrl());
        // The new drawable is compared by identity with the one shown before the pick.
        AppHost.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != before, 10000);

        edit.findViewById(R.id.rl_nickname).performClick();
        Intent nickIntent = next(ChangeNicknameActivity.class);
        ChangeNicknameActivity nick = AppHost.start(ChangeNicknameActivity.class, nickIntent);
        EditText field = (EditText) nick.findViewById(R.id.et_nickname);
        String old = field.getText().toString();
        // Empty and unchanged nicknames are refused with a toast each, and the screen does not
        // finish.
        field.setText("");
        nick.findViewById(R.id.common_toolbar_right_text_action).performClick();
        AppHost.idle(10);
        assertEquals("昵称不能为空，请重新设置", ShadowToast.getTextOfLatestToast());
        field.setText(old);
        nick.findViewById(R.id.common_toolbar_right_text_action).performClick();
        AppHost.idle(10);
        assertEquals("新昵称与旧昵称一直，请重新设置", ShadowToast.getTextOfLatestToast());
        // Appending one character makes the name differ from the old one.
        final String name = old + "新";
        field.setText(name);
        nick.findViewById(R.id.common_toolbar_right_text_action).performClick();
        AppHost.waitFor(nick::isFinishing, 10000);
        // The new name must reach the back end, EditActivity once its result is delivered, and the
        // Mine tab after a pause and resume.
        assertEquals(name, backend.users.user("111111").nickname);
        shadowOf(edit).receiveResult(nickIntent, shadowOf(nick).getResultCode(), null);
        assertEquals(name, ((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());
        main.pause().resume();
        assertEquals(name, ((TextView) me.findViewById(R.id.tv_nickname)).getText().toString());

        // Confirming on EditActivity logs out. Its result, delivered to MainActivity, must clear
        // both logins and bring back the logged-out links with the personal settings row hidden.
        edit.findViewById(R.id.btn_confirm).performClick();
        shadowOf(main.get()).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertFalse(UserHelper.getInstance(app).isLogin());
        assertFalse(TradeHelper.hasLoginToken(app));
        assertEquals(View.VISIBLE, visibility(R.id.ll_login_register));
        assertEquals(View.GONE, visibility(R.id.rl_personSetting));
    }
}
