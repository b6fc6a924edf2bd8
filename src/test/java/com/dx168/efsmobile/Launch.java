/*
 * Launches the app under Robolectric and walks its start screens in order. It starts the back end,
 * creates pending services, launches the splash activity, pages through the guide and presses its
 * final button, then waits for the next activity. There it clicks each tab and opens and finishes
 * every activity a tab asks for. Looper time moves in fixed steps between screens, and each stop
 * prints the activity name and texts and saves a numbered screenshot.
 */
package com.dx168.efsmobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.dx168.efsmobile.application.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;


/**
 * The app's start under Robolectric (README: mvn -q test -Dtest=Launch): the back end, the
 * application from the manifest, the launcher activity, then each screen it asks for, with the
 * first-use guide passed through its last button and every tab of the main screen opened (and the
 * screen a tab asks for, such as trade login), and with -Dpush=<payload> a push message. Each
 * screen's activity and texts are printed, and drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    /**
     * Numbers the screenshots 01, 02, … so the files sort in the order they were taken.
     */
    private int shot;

    private void show(Activity activity) throws Exception {
        show(activity.getClass().getSimpleName(), activity.getWindow());
    }

    private void show(String what, Window window) throws Exception {
        // For example, the third stop on SplashActivity is named "03-SplashActivity".
        String name = String.format("%02d-%s", ++shot, what);
        System.out.println("== " + what + " -> " + AppHost.screenshot(window, name));
        System.out.println("   " + AppHost.texts(window));
    }

    @BeforeClass
    public static void backEnd() {
        AppHost.startBackend();
    }

    @Test
    public void start() throws Exception {
        // This creates the services the Application asked for in onCreate before any activity
        // starts.
        AppHost.startServices();
        final SplashActivity splash = AppHost.start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.idle(1500);
        show(splash);
        AppHost.idle(1500);
        final ViewPager guide = (ViewPager) splash.findViewById(R.id.vp_guide);
        if (guide != null) {
            // The loop starts at page 1 because page 0 was already shown. When the layout has no
            // guide pager, the loop and the click are skipped.
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page);
                AppHost.idle(3000);
                show(splash);
            }
            splash.findViewById(R.id.btn_2).performClick();
        }
        // The wait runs for up to 10 s of real time for the activity the splash asks for next.
        Activity main = AppHost.waitForNext(10000);
        AppHost.idle(2000);
        show(main);
        int[] tabs = {R.id.tab_quotation, R.id.tab_trade, R.id.tab_living, R.id.tab_discovery, R.id.tab_mine, R.id.tab_main};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            AppHost.idle(2000);
            show(main);
            Activity asked;
            // Every activity a tab asked for is started, shown and finished before the next tab is
            // clicked, so none stays open.
            while ((asked = AppHost.startNext()) != null) {
                AppHost.idle(2000);
                show(asked);
                asked.finish();
            }
        }
        // A push message in the push service's place (README: -Dpush=<payload>), with the app in front.
        String push = System.getProperty("push");
        if (push != null) {
            // The broadcast is sent only to this app's package, with the payload as UTF-8 bytes
            // under the "payload" extra.
            main.sendBroadcast(new Intent("com.igexin.sdk.action.efsmobile").setPackage(main.getPackageName())
                    .putExtra("payload", push.getBytes(StandardCharsets.UTF_8)));
            AppHost.idle(500);
            // Any activity the push asks for is started and not shown. The screenshot expects the
            // push to have opened a dialog, because getLatestDialog() is used without a check.
            AppHost.startNext();
            show("push", ShadowDialog.getLatestDialog().getWindow());
        }
    }
}
