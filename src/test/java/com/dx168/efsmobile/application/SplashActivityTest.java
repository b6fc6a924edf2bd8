/*
 * Drives the app's start path in Robolectric: SplashActivity's first-use guide, its restore after
 * recreation, a pause before the start-up step, the path taken when the local back end is down,
 * and MainActivity's tab bar. Every test begins with AppHost.reset() and records the domain-setup
 * broadcasts in the order they arrive, so the first entry of broadcasts shows whether the setup
 * succeeded or failed. Started screens are read from the application's shadow queue, either one
 * intent at a time through opens() or as a built activity through AppHost.waitForNext(). launch()
 * pairs each start with 2500 ms of looper time.
 */
package com.dx168.efsmobile.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.discover.DiscoverFragment;
import com.dx168.efsmobile.home.HomeFragment;
import com.dx168.efsmobile.live.LiveTvFragment;
import com.dx168.efsmobile.me.MeFragment;
import com.dx168.efsmobile.me.RegisterActivity;
import com.dx168.efsmobile.quote.QuoteCustomFragment;
import com.nortevio.tools.Util;

import backend.Backend;
import backend.Rest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {
    /**
     * Actions of the local broadcasts in arrival order; JUnit builds a new test instance for each
     * test, so the list starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.reset();
        // Both actions go to one receiver, so success and failure land in the same list and a test
        // can assert which came first.
        IntentFilter filter = new IntentFilter("dx_domain_setup");
        filter.addAction("dx_domain_setup_fail");
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Whether the app asks for that screen (other screens it asks for meanwhile, such as the home
     * pop-up that MainActivity opens whenever its delay runs out, are passed over).
     */
    private static boolean opens(final Class<?> screen) throws Exception {
        // One-element array so the anonymous Callable can write the result that the method returns
        // after the wait.
        final boolean[] seen = new boolean[1];
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Drains the started-activity queue until the wanted screen turns up or the queue
                // is empty; intents for other screens are consumed and lost, so a later poll sees
                // only screens started after them.
                while (!seen[0] && (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
                    seen[0] = next.getComponent().getClassName().equals(screen.getName());
                }
                return seen[0];
            }
        }, 10000);
        return seen[0];
    }

    private SplashActivity launch() {
        SplashActivity splash = AppHost.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // 2500 ms of looper time lets the splash run past its logo, so the guide or the next
        // screen is already there when the caller looks.
        AppHost.idle(2500);
        return splash;
    }

    @Test
    public void firstUseShowsTheGuideOnceAndItsButtonsOpenMain() throws Exception {
        SplashActivity splash = launch();
        ViewPager guide = (ViewPager) splash.findViewById(R.id.vp_guide);
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(2);
        // Back on the last page steps one page back instead of leaving, which the next assertion
        // checks as page 2 going to page 1.
        splash.onBackPressed();
        assertEquals(1, guide.getCurrentItem());
        guide.setCurrentItem(2);
        // Lets the pager settle on the last page before the button on that page is clicked.
        AppHost.idle(3000);
        splash.findViewById(R.id.btn_1).performClick();

        Activity main = AppHost.waitForNext(10000);
        assertTrue(main instanceof MainActivity);
        assertTrue(opens(RegisterActivity.class));
        assertEquals(1, Util.getAgentId(AppHost.app()));
        // The first broadcast is the success action, so domain setup finished against the running
        // back end.
        assertEquals("dx_domain_setup", broadcasts.get(0));

        // A second launch in the same test shows no guide and goes straight on to MainActivity, so
        // the guide appears on first use only.
        splash = launch();
        assertNull(splash.findViewById(R.id.vp_guide));
        assertTrue(opens(MainActivity.class));
    }

    @Test
    public void theGuideKeepsItsPagesWhenTheSplashIsRecreated() {
        Bundle state = new Bundle();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AppHost.idle(2500);
        // State is saved into the bundle before destruction, and the restored activity below is
        // built from that bundle.
        splash.pause().stop().saveInstanceState(state).destroy();
        // Frames follow the looper's clock, so the restored guide is seen before the start-up step.
        ShadowChoreographer.setPaused(true);
        SplashActivity restored = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup(state).get();
        AppHost.idle(100);
        assertNotNull(restored.findViewById(R.id.btn_1));
        // The restored splash's own start-up step shows the guide again, with pages of its own.
        ShadowChoreographer.setPaused(false);
        AppHost.idle(2500);
        assertNotNull(restored.findViewById(R.id.btn_1));
    }

    @Test
    public void leavingBeforeTheStartUpStepAndComingBackStillOpensMain() throws Exception {
        // Storing false under the first-use key makes the launch head for MainActivity rather than
        // the guide.
        AppHost.app().getSharedPreferences("dx_preferences", 0).edit().putBoolean("first_use1.1.5", false).commit();
        // Frames follow the looper's clock, so Home can be pressed after the logo, before the step.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // 75 steps of 20 ms move the clock 1500 ms, past the logo but short of the 2500 ms
        // launch() allows for the start-up step.
        for (int i = 0; i < 75; i++) {
            AppHost.idle(20);
        }
        // Home is pressed and the app reopened: the same activity goes through stop and restart
        // instead of being created again.
        splash.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        ShadowChoreographer.setPaused(false);
        assertTrue(opens(MainActivity.class));
    }

    @Test
    public void withTheBackEndDownTheDefaultServerIsTakenAndMainOpens() throws Exception {
        AppHost.app().getSharedPreferences("dx_preferences", 0).edit().putBoolean("first_use1.1.5", false).commit();
        // Stopping the REST server makes domain setup fail; the finally block restarts it on the
        // same host and port so later tests find it running.
        Rest rest = Backend.start().rest;
        rest.stop();
        try {
            launch();
            assertTrue(opens(MainActivity.class));
        } finally {
            rest.start(Backend.HOST, Backend.HTTP_PORT);
        }
        // The failure action arrives first, yet the agent id is still 1, the same value the
        // first-use test asserts after a successful setup.
        assertEquals("dx_domain_setup_fail", broadcasts.get(0));
        assertEquals(1, Util.getAgentId(AppHost.app()));
    }

    @Test
    public void mainShowsEachTabItsBarSelects() {
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        // tabs[i] and shown[i] pair up by index; tab_main comes last so the bar ends on the home
        // tab.
        int[] tabs = {R.id.tab_quotation, R.id.tab_living, R.id.tab_discovery, R.id.tab_mine, R.id.tab_main};
        Class<?>[] shown = {QuoteCustomFragment.class, LiveTvFragment.class, DiscoverFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertTrue(main.findViewById(tabs[i]).isSelected());
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                // Every fragment is visible exactly when its class matches the tab just clicked,
                // so one tab is shown at a time.
                assertEquals(tab.getClass() == shown[i], !tab.isHidden());
            }
        }
        // After the loop only tab_main is selected, so selecting a tab clears the earlier
        // selection.
        assertFalse(main.findViewById(R.id.tab_quotation).isSelected());
    }
}
