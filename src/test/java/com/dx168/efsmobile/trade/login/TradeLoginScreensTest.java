/*
 * Runs the trade login journeys through the app's real screens against a local Backend: login from
 * the trade tab, login by mobile number, signing the protocol, resetting a forgotten password,
 * changing a password, authentication, expired tokens and the gesture lock. The back end is
 * started once per class before the application, and once more per test in setUp. setUp also
 * clears the user, the token and the static flags of DxApplication, sets both seed accounts to
 * PASSWORD and registers for LoginEvents. Every activity is opened through start() so that
 * tearDown can destroy it, and tearDown puts the seed passwords back. click() idles after each
 * click, and waits poll through AppHost.waitFor.
 */
package com.dx168.efsmobile.trade.login;

import com.dx168.efsmobile.AppHost;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.me.AuthenticationActivity;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.me.gesturelock.CustomLockView;
import com.dx168.efsmobile.me.gesturelock.LockUtil;
import com.dx168.efsmobile.trade.main.TradeMainFragment;
import com.dx168.efsmobile.widgets.BaseMessageDialog;
import com.nortevio.tools.SharedPreferenceUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.dialog.LoginConfirmDialog;
import com.dx168.efsmobile.trade.navigate.TradeNavigateFragment;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.dx168.trade.model.Fund;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import rx.android.schedulers.AndroidSchedulers;

import static com.dx168.efsmobile.AppHost.idle;
import static com.dx168.efsmobile.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade login jobs through the app's screens, against the local back end (accounts 111111 and
 * 222222 of the seed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeLoginScreensTest {
    /**
     * The seed account, the mobile number that logs in to it and the password that setUp gives it.
     */
    static final String ACCOUNT = "111111";
    static final String PHONE = "13800138000";
    static final String PASSWORD = "abc123";
    private static final String SECOND = "222222";

    /**
     * Started anew in each setUp; tests change its users and trading data and read them back, such
     * as reset codes and protocol flags.
     */
    private Backend backend;
    private Application app;
    /**
     * Every controller made by start(), so that tearDown can pause, stop and destroy each activity
     * once the test ends.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Filled by onLogin in order of arrival; tests read the last event to check whether the most
     * recent login succeeded.
     */
    private final List<Event.LoginEvent> logins = new ArrayList<>();

    /** Up before the application starts, as on a device, so that its quote connection gets the categories. */
    @BeforeClass
    public static void backEnd() {
        // Runs once before any test, so the application's quote connection finds the categories
        // when it starts.
        AppHost.startBackend();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Both initProxy overloads are called with the application before any screen opens.
        TradeProxy.getInstance().initProxy(app, false);
        TradeProxy.getInstance().initProxy(app, false, true);
        UserHelper.getInstance(app).logout();
        TradeHelper.clearLoginToken(app);
        // These static fields outlive a test in the same JVM, so each one is set back before the
        // next test.
        DxApplication.dxSign = "";
        DxApplication.alreadyShowDialog = false;
        DxApplication.forceShowDialog = false;
        DxApplication.JumpToLoginFragment = false;
        // Both accounts get the same password here because the tests log in to each with PASSWORD.
        backend.trading.setPassword(ACCOUNT, PASSWORD);
        backend.trading.setPassword(SECOND, PASSWORD);
        // Registration lets onLogin collect the events of this test; tearDown unregisters it so an
        // old test instance receives none.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        // Each activity is destroyed; one that already finished throws, and that exception is
        // ignored.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // Restores every seed account's password from the seed, so a password changed or reset by
        // a test does not carry into the next.
        for (com.google.gson.JsonElement account : backend.seed.getAsJsonArray("accounts")) {
            backend.trading.setPassword(account.getAsJsonObject().get("id").getAsString(),
                    account.getAsJsonObject().get("password").getAsString());
        }
    }

    @Subscribe
    public void onLogin(Event.LoginEvent event) {
        logins.add(event);
    }

    @Test
    public void theLoggedOutTradeTabLeadsThroughTheNavigatorToALoginThatLogsTheAppIn() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The trade tab is clicked only after the categories of market NFXG have loaded.
        waitFor(() -> !CategoryHelper.getCategoriesByMarket(app, "NFXG").isEmpty(), 10000);
        click(main, R.id.tab_trade);
        // The trade tab asks for TradeLoginActivity, which starts on the navigator fragment; the
        // login button switches it to the form.
        final TradeLoginActivity activity = start(TradeLoginActivity.class, nextStarted(TradeLoginActivity.class));
        assertTrue(activity.getCurrentFragment() instanceof TradeNavigateFragment);
        click(activity, R.id.btn_navigate_login);
        idle(100);
        assertTrue(activity.getCurrentFragment() instanceof TradeLoginFragment);

        EditText password = fill(activity, ACCOUNT, "");
        click(activity, R.id.btn_confirm);
        // An empty password is refused on the field itself with an error text, before any request
        // is sent.
        assertEquals("请输入交易密码", password.getError().toString());

        fill(activity, ACCOUNT, "wrong99");
        click(activity, R.id.btn_confirm);
        // A wrong password shows the server's refusal as a toast, leaves the user logged out and
        // drops the connection; the next attempt waits for that drop.
        waitForToast("交易密码错误");
        assertFalse(UserHelper.getInstance(app).isLogin());
        waitForDisconnect();

        fill(activity, ACCOUNT, PASSWORD);
        click(activity, R.id.btn_confirm);
        waitFor(activity::isFinishing, 10000);
        // A successful login finishes the screen with RESULT_OK, stores the trade account, marks
        // the user logged in and posts a successful LoginEvent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ACCOUNT, UserHelper.getInstance(app).getUser().getTradeAccount());
        assertTrue(UserHelper.getInstance(app).isLogin());
        assertTrue(logins.get(logins.size() - 1).loginSuccess);
        assertFalse(TradeHelper.isShouldGoToLogin(app));

        idle(200);
        TabLayout tabs = (TabLayout) tradeTab(main).findViewById(R.id.tabs);
        // After login the trade tab shows its four tabs with the holdings tab selected.
        assertEquals(4, tabs.getTabCount());
        assertEquals("持仓", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void aMobileNumberLogsInToItsTradeAccount() throws Exception {
        TradeLoginActivity activity = logIn(PHONE);
        assertTrue(activity.isFinishing());
        // Logging in with PHONE stores ACCOUNT as the login account, because the number belongs to
        // that account.
        assertEquals(ACCOUNT, TradeHelper.getLoginAccount(app));
    }

    @Test
    public void anUnsignedProtocolIsSignedBeforeTheFirstLoginCompletes() throws Exception {
        // SECOND is marked as not having signed the protocol, so its login must stop at the
        // protocol screen.
        backend.users.user(SECOND).protocol = "N";
        TradeLoginActivity activity = openLoginForm();
        fill(activity, SECOND, PASSWORD);
        click(activity, R.id.btn_confirm);
        // Login starts the protocol screen for a result and does not yet mark the user logged in.
        ShadowActivity.IntentForResult sign = waitForStartedForResult(activity);
        assertEquals(TradeLoginActivity.REQUEST_SIGN_SECURE_PROCOTOL, sign.requestCode);
        assertFalse(UserHelper.getInstance(app).isLogin());

        final SecureProtocolActivity protocol = start(SecureProtocolActivity.class, sign.intent);
        click(protocol, R.id.btn_confirm);
        waitFor(protocol::isFinishing, 10000);
        // Confirming the protocol sets SECOND's flag to "Y" on the back end.
        assertEquals("Y", backend.users.protocolFlag(SECOND));

        // The protocol screen's result is handed to the login screen by hand; only then does the
        // login complete.
        shadowOf(activity).receiveResult(sign.intent, Activity.RESULT_OK, shadowOf(protocol).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(SECOND, UserHelper.getInstance(app).getUser().getTradeAccount());
        assertTrue(logins.get(logins.size() - 1).loginSuccess);
    }

    @Test
    public void aForgottenPasswordIsResetByCodeAndTheAccountComesBackToTheLoginForm() throws Exception {
        TradeLoginActivity login = openLoginForm();
        click(login, R.id.tv_reset_password);
        ShadowActivity.IntentForResult forget = shadowOf(login).getNextStartedActivityForResult();
        final TradeForgetPasswdActivity activity = start(TradeForgetPasswdActivity.class, forget.intent);

        EditText id = (EditText) activity.findViewById(R.id.identification_edit_text);
        // This number fails the identity check, so the screen shows the invalid-code toast and
        // stays on the check fragment.
        id.setText("110101199003074515");
        click(activity, R.id.next_step_text_view);
        waitForToast(app.getString(R.string.invalid_identifcation_code));
        assertTrue(activity.getCurrentFragment() instanceof TradeForgetCheckFragment);

        id.setText("110101199003074514");
        click(activity, R.id.next_step_text_view);
        waitFor(() -> activity.getCurrentFragment() instanceof TradeForgetResetFragment, 10000);
        click(activity, R.id.tv_reset_get_code);
        // The back end keeps the reset code it sent under ACCOUNT, and the test keys that code in.
        waitFor(() -> backend.users.resetCodes.containsKey(ACCOUNT), 10000);

        ((EditText) activity.findViewById(R.id.et_reset_code)).setText(backend.users.resetCodes.get(ACCOUNT));
        ((EditText) activity.findViewById(R.id.et_reset_password)).setText("newpw77");
        click(activity, R.id.btn_reset_confirm);
        waitFor(activity::isFinishing, 10000);

        // The reset screen's result goes back to the login form, which then shows ACCOUNT filled
        // in.
        shadowOf(login).receiveResult(forget.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        EditText account = (EditText) login.findViewById(R.id.et_account);
        assertEquals(ACCOUNT, account.getText().toString());
        ((EditText) login.findViewById(R.id.et_password)).setText("newpw77");
        click(login, R.id.btn_confirm);
        waitFor(login::isFinishing, 10000);
    }

    @Test
    public void aChangedTradePasswordIsTheOneTheNextLoginNeeds() throws Exception {
        logIn(ACCOUNT);
        final ChangeTradePasswordActivity activity = start(ChangeTradePasswordActivity.class, new Intent(app, ChangeTradePasswordActivity.class));
        EditText newPassword = (EditText) activity.findViewById(R.id.et_new_password);
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(PASSWORD);
        // Each refused password gives the same field error: five characters, eleven characters and
        // one with a hyphen.
        for (String refused : new String[]{"abc12", "abcdef12345", "abc-123"}) {
            newPassword.setText(refused);
            click(activity, R.id.btn_confirm);
            assertEquals("请输入新密码,数字+英文字母组合，6-10位", newPassword.getError().toString());
        }
        newPassword.setText("xyz789");
        click(activity, R.id.btn_confirm);
        waitFor(activity::isFinishing, 10000);

        // After the change the user logs out, the old password is refused with a toast and the new
        // one logs in.
        UserHelper.getInstance(app).logout();
        TradeLoginActivity login = openLoginForm();
        fill(login, ACCOUNT, PASSWORD);
        click(login, R.id.btn_confirm);
        waitForToast("交易密码错误");
        waitForDisconnect();
        fill(login, ACCOUNT, "xyz789");
        click(login, R.id.btn_confirm);
        waitFor(login::isFinishing, 10000);
    }

    @Test
    public void authenticationReturnsOkOnlyForTheTradePassword() throws Exception {
        logIn(ACCOUNT);
        final AuthenticationActivity activity = start(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class));
        // The authentication screen shows the logged-in account; a wrong password gives a toast
        // and keeps the screen open.
        assertEquals(ACCOUNT, ((TextView) activity.findViewById(R.id.et_account)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong99");
        click(activity, R.id.btn_confirm);
        waitForToast("验证失败");
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.et_password)).setText(PASSWORD);
        click(activity, R.id.btn_confirm);
        waitFor(activity::isFinishing, 10000);
        // Only the trade password finishes the screen, and it returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anExpiredTokenAsksToLogInAgainUnlessTheSavedPasswordRenewsIt() throws Exception {
        logIn(ACCOUNT);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main, R.id.tab_trade);
        idle(200);

        // A token the server rejects is stored; with DxApplication.dxSign as the login left it,
        // the app gets a new token and asks nothing.
        TradeHelper.saveLoginToken(app, "12213123213");
        requestWithExpiredToken(main);
        waitFor(() -> TradeHelper.hasLoginToken(app) && !"12213123213".equals(TradeHelper.getLoginToken(app)), 10000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginConfirmDialog);

        // With dxSign emptied nothing can renew the token, so the app shows LoginConfirmDialog,
        // and confirming it opens the login form.
        DxApplication.dxSign = "";
        TradeHelper.saveLoginToken(app, "12213123213");
        requestWithExpiredToken(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginConfirmDialog, 10000);
        LoginConfirmDialog dialog = (LoginConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        TradeLoginActivity login = start(TradeLoginActivity.class, nextStarted(TradeLoginActivity.class));
        assertTrue(login.getCurrentFragment() instanceof TradeLoginFragment);
    }

    @Test
    public void theGestureOverlayOpensOnTheRightPatternAndCoolsDownAfterFiveMisses() throws Exception {
        logIn(ACCOUNT);
        // Stores a gesture pattern for ACCOUNT, using the cell numbers that draw() uses, and
        // switches the lock on.
        SharedPreferenceUtil.saveString(app, "gesturePwd" + ACCOUNT, "0,1,2,5,8");
        LockUtil.setPwdStatus(app, ACCOUNT, true);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main, R.id.tab_trade);
        // The ShowGestureEvent brings up the overlay over the trade tab and hides its title bar.
        BusProvider.getInstance().post(new Event.ShowGestureEvent());
        idle(200);
        View tab = tradeTab(main);
        View overlay = tab.findViewById(R.id.ll_gestureCotainer);
        CustomLockView lock = (CustomLockView) tab.findViewById(R.id.cl);
        TextView warn = (TextView) tab.findViewById(R.id.tvWarn);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.rl_title).getVisibility());

        draw(lock, 0, 3, 6, 7);
        // Each wrong pattern, short ones included, lowers the remaining count shown in the
        // warning: first 4, then 3.
        assertEquals("密码错误，还可以再输入4次", warn.getText().toString());
        draw(lock, 0, 1);
        assertEquals("密码错误，还可以再输入3次", warn.getText().toString());
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals(View.GONE, overlay.getVisibility());
        // The right pattern hides the overlay, and the stored error count then reads 5.
        assertEquals(5, LockUtil.getErrorTimes(app, ACCOUNT));

        BusProvider.getInstance().post(new Event.ShowGestureEvent());
        idle(200);
        // Five wrong patterns in a row start the cool-down: a warning text, a message dialog and
        // canSetLock false; the right pattern is then refused and the overlay stays.
        for (int i = 0; i < 5; i++) {
            draw(lock, 8, 7, 6, 3);
        }
        assertEquals("多次输入错误，请10分钟后重试", warn.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseMessageDialog);
        assertFalse(LockUtil.canSetLock(app, ACCOUNT));
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // An expired token takes the overlay away and gives the title bar back.
        BusProvider.getInstance().post(new Event.TokenExpireEvent());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_title).getVisibility());
    }

    /**
     * Requests the fund with the stored token through DXTradeSubscriber on the main thread; onNext
     * ignores the fund, and onError passes the error on to DXTradeSubscriber, so the reaction to
     * the rejected token is the app's own.
     */
    private void requestWithExpiredToken(Activity activity) {
        TradeApi.getFund().observeOn(AndroidSchedulers.mainThread()).subscribe(new DXTradeSubscriber<Fund>(activity) {
            @Override
            public void onNext(Fund fund) {
            }

            @Override
            public void onError(TradeException e) {
                super.onError(e);
            }
        });
    }

    /** The app's latest request to start that activity (requests for other screens are passed over). */
    private Intent nextStarted(Class<? extends Activity> cls) {
        // Takes started intents from the application's queue until one is for that class; the
        // intents passed over are used up.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /**
     * Builds the activity and runs it through setup, records its controller for tearDown and idles
     * for 100 ms so that posted work runs.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle(100);
        return controller.get();
    }

    /** Opens the login form; a stored token makes it sign out of the trade connection first. */
    private TradeLoginActivity openLoginForm() throws Exception {
        // The check comes before the start because opening the form is what signs out.
        boolean signsOut = TradeHelper.hasLoginToken(app);
        TradeLoginActivity activity = start(TradeLoginActivity.class,
                new Intent(app, TradeLoginActivity.class).putExtra(TradeLoginActivity.INTENT_SHOW_LOGIN, true));
        if (signsOut) {
            waitForDisconnect();
        }
        return activity;
    }

    /** A failed login signs out, which drops the connection on a thread of its own. */
    private static void waitForDisconnect() throws Exception {
        // Polls for up to 5 seconds until the trade connection reports that it is down.
        waitFor(() -> !TradeHelper.isConnected(), 5000);
    }

    /**
     * Returns the view of the first TradeMainFragment among MainActivity's fragments, or throws an
     * AssertionError when there is none.
     */
    private static View tradeTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeMainFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no trade tab");
    }

    /**
     * Draws a pattern over the 3 by 3 grid, with cells numbered row by row from 0, on a square of
     * side min(width, height) centred in the view. For a 300 by 360 view the side of each cell is
     * 100 and the grid starts 30 down, so cell 5 is touched at x 250, y 180. The first cell gets
     * DOWN, each later cell gets MOVE, and one extra step repeats the last cell as UP, so a single
     * cell gives DOWN then UP.
     */
    private static void draw(CustomLockView lock, int... cells) {
        float size = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time, action,
                    (lock.getWidth() - 3 * size) / 2 + size * (cell % 3 + 0.5f),
                    (lock.getHeight() - 3 * size) / 2 + size * (cell / 3 + 0.5f), 0));
        }
    }

    /** Logs in through the form and returns the (finished) login screen. */
    TradeLoginActivity logIn(String account) throws Exception {
        // Opens the form, which waits for any sign-out, fills the account with PASSWORD and waits
        // up to 10 seconds for the screen to finish.
        final TradeLoginActivity activity = openLoginForm();
        fill(activity, account, PASSWORD);
        click(activity, R.id.btn_confirm);
        waitFor(activity::isFinishing, 10000);
        return activity;
    }

    /** A click, then the main looper, which butterknife needs before it takes the next click. */
    private static void click(Activity activity, int id) {
        // The 50 ms idle after each click lets the next click through.
        activity.findViewById(id).performClick();
        idle(50);
    }

    /**
     * Returns the password field so that callers can read its error text.
     */
    private static EditText fill(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        EditText passwordView = (EditText) activity.findViewById(R.id.et_password);
        passwordView.setText(password);
        return passwordView;
    }

    /**
     * Waits up to 10 seconds for that toast; on timeout it throws a new AssertionError that names
     * the toast actually shown.
     */
    private static void waitForToast(final String text) throws Exception {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + ShadowToast.getTextOfLatestToast() + "\" instead of \"" + text + "\"");
        }
    }

    /**
     * Peeks until the activity has started something for a result, then takes that request off the
     * queue and returns it.
     */
    private ShadowActivity.IntentForResult waitForStartedForResult(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
