package com.dx168.efsmobile.me;

import android.app.Application;
import android.content.Intent;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.trade.TradeHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.nortevio.tools.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The push settings: two switches that the back end keeps per user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushSettingFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start().trading.setPassword("222222", "654321");
        AppHost.resetBus();
        app = RuntimeEnvironment.getApplication();
        MeFragmentTest.login("222222", "654321");
    }

    @After
    public void tearDown() {
        UserHelper.getInstance(app).logout();
        TradeHelper.clearLoginInfo(app);
    }

    private static SwitchButton[] open() throws Exception {
        PushSettingActivity screen = AppHost.start(PushSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), PushSettingActivity.class));
        final SwitchButton quote = (SwitchButton) screen.findViewById(R.id.sb_quotePush);
        AppHost.waitFor(quote::isEnabled, 10000);
        return new SwitchButton[]{quote, (SwitchButton) screen.findViewById(R.id.sb_newsPush)};
    }

    @Test
    public void theSwitchesLoadFromTheBackEndFlipAndAFailedCallFlipsBack() throws Exception {
        SwitchButton[] switches = open();
        assertTrue(switches[0].isChecked());
        assertTrue(switches[1].isChecked());
        switches[0].performClick();
        assertFalse(switches[0].isEnabled());
        AppHost.waitFor(switches[0]::isEnabled, 10000);

        switches = open();
        assertFalse("the back end kept the quote switch off", switches[0].isChecked());
        assertTrue(switches[1].isChecked());
        UserHelper.getInstance(app).putString(UserHelper.TOKEN, "expired");
        switches[1].performClick();
        AppHost.waitFor(() -> "推送设置失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(switches[1].isChecked());
    }
}
