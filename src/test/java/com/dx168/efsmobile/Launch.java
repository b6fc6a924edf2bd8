package com.dx168.efsmobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dx168.efsmobile.application.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The app's start under Robolectric (README: mvn -q test -Dtest=Launch): the back end, the
 * application from the manifest, the launcher activity, then each screen it asks for, with the
 * first-use guide passed through its last button and every tab of the main screen opened (and the
 * screen a tab asks for, such as trade login). Each screen's activity and texts are printed, and
 * drawn to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private int shot;

    private void show(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++shot, activity.getClass().getSimpleName());
        System.out.println("== " + activity.getClass().getName() + " -> " + AppHost.screenshot(activity, name));
        System.out.println("   " + AppHost.texts(activity));
    }

    @BeforeClass
    public static void backEnd() {
        AppHost.startBackend();
    }

    @Test
    public void start() throws Exception {
        AppHost.startServices();
        final SplashActivity splash = AppHost.start(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.idle(1500);
        show(splash);
        AppHost.idle(1500);
        final ViewPager guide = (ViewPager) splash.findViewById(R.id.vp_guide);
        if (guide != null) {
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page);
                AppHost.idle(3000);
                show(splash);
            }
            splash.findViewById(R.id.btn_2).performClick();
        }
        Activity main = AppHost.waitForNext(10000);
        AppHost.idle(2000);
        show(main);
        int[] tabs = {R.id.tab_quotation, R.id.tab_trade, R.id.tab_living, R.id.tab_discovery, R.id.tab_mine, R.id.tab_main};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            AppHost.idle(2000);
            show(main);
            Activity asked;
            while ((asked = AppHost.startNext()) != null) {
                AppHost.idle(2000);
                show(asked);
                asked.finish();
            }
        }
    }
}
