package com.dx168.efsmobile.me;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.webview.SimpleWebViewActivity;
import com.nortevio.tools.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.dx168.efsmobile.me.MeFragmentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutActivityTest {
    private Application app;
    private Backend backend;
    private int installed;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @After
    public void tearDown() {
        backend.profile.publish(installed, "1.3.1", "");
    }

    @Test
    public void showsTheServiceDialsItOpensTheTermsAndChecksForUpdates() throws Exception {
        AboutActivity about = AppHost.start(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertEquals("1.1.5", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals(Util.getPhoneNumber(app), ((TextView) about.findViewById(R.id.tv_service_phone)).getText().toString());
        about.findViewById(R.id.rl_service_phone).performClick();
        AppHost.idle(10);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Util.getServer(app).phoneNumber, dial.getDataString());
        about.findViewById(R.id.rl_service_usage).performClick();
        AppHost.idle(10);
        assertEquals(PageDomain.get(PageDomainType.APP_USAGE), next(SimpleWebViewActivity.class).getStringExtra("url"));

        backend.profile.publish(installed, "1.3.1", "");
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
}
