package com.dx168.efsmobile.me;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.nortevio.tools.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering (the open-account page) and resetting the password with a code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResetPasswordActivityTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppHost.resetBus();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        UserHelper.getInstance(app).logout();
    }

    @Test
    public void registerFromTheGuideOpensTheOpenAccountPage() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("bootFlag", "register")).setup();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!RegisterActivity.class.getName().equals(intent.getComponent().getClassName()));
        RegisterActivity register = AppHost.start(RegisterActivity.class, intent);
        assertTrue(register.isFinishing());
        String url = MeFragmentTest.next(WebViewActivity.class).getStringExtra(WebViewActivity.KEY_URL);
        assertTrue(url, url.startsWith(PageDomain.get(PageDomainType.OPEN_ACCOUNT_PAGE)));
    }

    private static void confirm(ResetPasswordActivity reset, String expectedToast) {
        reset.findViewById(R.id.btn_confirm).performClick();
        AppHost.idle(10); // the click handlers take one click per frame
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetRequestsACodeRefusesEmptyOrShortFieldsAndLogsIn() throws Exception {
        backend.trading.setPassword("222222", "654321");
        final ResetPasswordActivity reset = AppHost.start(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class));
        reset.findViewById(R.id.tv_get_verification_code).performClick();
        AppHost.idle(10);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.et_account)).setText("13900139000");
        reset.findViewById(R.id.tv_get_verification_code).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(reset.findViewById(R.id.tv_get_verification_code).isClickable());
        String code = backend.users.resetCodes.get("222222");

        confirm(reset, "请输入验证码");
        final EditText codeField = (EditText) reset.findViewById(R.id.et_verification_code);
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        confirm(reset, "请输入密码");
        ((EditText) reset.findViewById(R.id.et_password)).setText("12345");
        confirm(reset, "密码不得少于6位，且必须包含数字、字母、符号混合");
        ((EditText) reset.findViewById(R.id.et_password)).setText("654321");
        reset.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("", codeField.getText().toString());
        assertFalse(UserHelper.getInstance(app).isLogin());

        codeField.setText(code);
        reset.findViewById(R.id.btn_confirm).performClick();
        AppHost.waitFor(reset::isFinishing, 10000);
        assertTrue(UserHelper.getInstance(app).isLogin());
        assertEquals("222222", UserHelper.getInstance(app).getUser().getTradeAccount());
        assertTrue(backend.trading.checkPassword("222222", "654321"));
    }
}
