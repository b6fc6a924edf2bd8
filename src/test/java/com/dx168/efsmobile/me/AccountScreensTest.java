/*
 * Exercises the push settings, about, register and reset-password screens under Robolectric
 * against a local Backend started for each test. setUp records the installed versionCode and gives
 * trading account 222222 the password 654321. tearDown publishes the installed version again and
 * clears both the user login and the trade login, so the next test starts logged out. Screens are
 * started through AppHost, asynchronous answers are awaited with AppHost.waitFor, and
 * MeFragmentTest's login and next helpers are reused.
 */
package com.dx168.efsmobile.me;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.webview.SimpleWebViewActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.trade.TradeHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.nortevio.tools.UserHelper;
import com.nortevio.tools.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.dx168.efsmobile.me.MeFragmentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens reached from Mine or by intent: push settings, about, register, reset
 * password, against the local back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest {
    private Application app;
    private Backend backend;
    /**
     * The app's own versionCode, read once per test.
     */
    private int installed;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        backend.trading.setPassword("222222", "654321");
    }

    @After
    public void tearDown() {
        // Undoes the newer version that the about test publishes, so the update check in other
        // tests finds nothing new.
        backend.profile.publish(installed, "1.3.1", "");
        UserHelper.getInstance(app).logout();
        TradeHelper.clearLoginInfo(app);
    }

    /**
     * Starts a new PushSettingActivity and polls for up to 10 s until the quote switch is enabled,
     * which the tests take as the settings having loaded. It returns the quote switch first and
     * the news switch second.
     */
    private SwitchButton[] openPushSettings() throws Exception {
        PushSettingActivity screen = AppHost.start(PushSettingActivity.class, new Intent(app, PushSettingActivity.class));
        final SwitchButton quote = (SwitchButton) screen.findViewById(R.id.sb_quotePush);
        AppHost.waitFor(quote::isEnabled, 10000);
        return new SwitchButton[]{quote, (SwitchButton) screen.findViewById(R.id.sb_newsPush)};
    }

    @Test
    public void pushSwitchesLoadFromTheBackEndFlipAndAFailedCallFlipsBack() throws Exception {
        MeFragmentTest.login("222222", "654321");
        SwitchButton[] switches = openPushSettings();
        assertTrue(switches[0].isChecked());
        assertTrue(switches[1].isChecked());
        // A click disables the switch while its call is out, and it is enabled again once the
        // answer comes back.
        switches[0].performClick();
        assertFalse(switches[0].isEnabled());
        AppHost.waitFor(switches[0]::isEnabled, 10000);

        // A second screen loads its state from the back end, so an unchecked quote switch shows
        // that the first click was stored.
        switches = openPushSettings();
        assertFalse("the back end kept the quote switch off", switches[0].isChecked());
        // An unknown token makes the next call fail; the news switch must then flip back to
        // checked and become clickable again.
        UserHelper.getInstance(app).putString(UserHelper.TOKEN, "expired");
        switches[1].performClick();
        AppHost.waitFor(() -> "推送设置失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(switches[1].isChecked());
        assertTrue("a failed call unlocks the switches", switches[1].isEnabled());
    }

    @Test
    public void pushSettingsLeftWhileLoadingAnswerNothingAfterward() throws Exception {
        MeFragmentTest.login("222222", "654321");
        // left before the looper runs again, so the load's answer comes after the screen is gone
        Robolectric.buildActivity(PushSettingActivity.class, new Intent(app, PushSettingActivity.class)).create().start().resume().pause().stop().destroy();
        openPushSettings(); // reopened: its answer comes after the first screen's
        AppHost.idle(100);
        // A null latest toast shows that neither load answer raised a toast, including the one
        // that arrives after its screen was destroyed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheServiceDialsItOpensTheTermsAndChecksForUpdates() throws Exception {
        AboutActivity about = AppHost.start(AboutActivity.class, new Intent(app, AboutActivity.class));
        // The version text must be the fixed name 1.1.5, the same version the shared login helper
        // sends.
        assertEquals("1.1.5", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(Util.getPhoneNumber(app), ((TextView) about.findViewById(R.id.tv_service_phone)).getText().toString());
        about.findViewById(R.id.rl_service_phone).performClick();
        AppHost.idle(10); // the click handlers take one click per frame
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number comes from Util.getServer, while the shown number comes from
        // Util.getPhoneNumber.
        assertEquals("tel:" + Util.getServer(app).phoneNumber, dial.getDataString());
        about.findViewById(R.id.rl_service_usage).performClick();
        AppHost.idle(10);
        assertEquals(PageDomain.get(PageDomainType.APP_USAGE), next(SimpleWebViewActivity.class).getStringExtra("url"));

        // With only the installed version published, the check ends in a toast. Publishing
        // installed + 1 then makes the next check show an alert titled with 9.9.9, and its
        // positive button opens a download URL ending in that version's apk.
        about.findViewById(R.id.rl_check_upgrade).performClick();
        AppHost.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
        backend.profile.publish(installed + 1, "9.9.9", "修复已知问题");
        about.findViewById(R.id.rl_check_upgrade).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 9.9.9", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().endsWith("/download/efsmobile-9.9.9.apk"));
    }

    @Test
    public void registerFromTheGuideOpensTheOpenAccountPage() throws Exception {
        // The register bootFlag makes MainActivity start several activities. The loop pops started
        // intents until it reaches RegisterActivity, and throws NullPointerException if the queue
        // runs out first.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("bootFlag", "register")).setup();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!RegisterActivity.class.getName().equals(intent.getComponent().getClassName()));
        RegisterActivity register = AppHost.start(RegisterActivity.class, intent);
        // RegisterActivity finishes at once and starts a WebViewActivity whose URL begins with the
        // open-account page.
        assertTrue(register.isFinishing());
        String url = next(WebViewActivity.class).getStringExtra(WebViewActivity.KEY_URL);
        assertTrue(url, url.startsWith(PageDomain.get(PageDomainType.OPEN_ACCOUNT_PAGE)));
    }

    /**
     * Clicks a view, idles so the click is handled, and asserts the latest toast; used only for
     * checks that are answered without the back end.
     */
    private static void tap(ResetPasswordActivity reset, int id, String expectedToast) {
        reset.findViewById(id).performClick();
        AppHost.idle(10);
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordRequestsACodeRefusesEmptyOrShortFieldsAndLogsIn() throws Exception {
        final ResetPasswordActivity reset = AppHost.start(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class));
        tap(reset, R.id.tv_get_verification_code, "请输入手机号");
        ((EditText) reset.findViewById(R.id.et_account)).setText("13900139000");
        reset.findViewById(R.id.tv_get_verification_code).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Once a code has been sent, the code button stops being clickable.
        assertFalse(reset.findViewById(R.id.tv_get_verification_code).isClickable());
        // The back end records the issued code in resetCodes under trading account 222222, which
        // the test reads directly.
        String code = backend.users.resetCodes.get("222222");

        tap(reset, R.id.btn_confirm, "请输入验证码");
        EditText codeField = (EditText) reset.findViewById(R.id.et_verification_code);
        // Picks a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        tap(reset, R.id.btn_confirm, "请输入密码");
        ((EditText) reset.findViewById(R.id.et_password)).setText("12345");
        // 12345 has only five characters, so the length rule refuses it before any call is made.
        tap(reset, R.id.btn_confirm, "密码不得少于6位，且必须包含数字、字母、符号混合");
        ((EditText) reset.findViewById(R.id.et_password)).setText("654321");
        reset.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A wrong code clears the code field and leaves the user logged out.
        assertEquals("", codeField.getText().toString());
        assertFalse(UserHelper.getInstance(app).isLogin());

        // With the right code the screen finishes and the app is logged in as trading account
        // 222222.
        codeField.setText(code);
        reset.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(reset::isFinishing, 10000);
        assertTrue(UserHelper.getInstance(app).isLogin());
        assertEquals("222222", UserHelper.getInstance(app).getUser().getTradeAccount());
    }
}
