/*
 * Opens the finance calendar the way a user does, through Discover's calendar row, while
 * MainActivity stays alive, then picks weekdays and taps entries. The back end is started once for
 * the class, before the application issues its first requests. The test builds both activities,
 * which tearDown destroys in reverse order. Entries are read from the fragment's RecyclerView
 * adapter, and because they arrive from the back end each result is awaited with AppHost.waitFor.
 */
package com.dx168.efsmobile.discover.calendar;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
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

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finance calendar screen opened from Discover's calendar row, while the home tab's calendar
 * is alive too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CalendarFragmentTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private ActivityController<CalendarActivity> calendar;

    /** Before the application is made, so that its start-up requests (config sync) are answered. */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Before
    public void setUp() {
        AppHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Calendar first, then main: the reverse of the order in which they were built.
        calendar.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void weekdayChipsShowThatDaysEntriesAndOneTapOpensOneDetail() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_discovery).performClick();
        main.get().findViewById(R.id.rl_calendar).performClick();
        // Built from the intent the row click started, so the calendar receives the same extras a
        // real launch would.
        calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        final CalendarFragment fragment = (CalendarFragment) calendar.get().getCurrentFragment();
        // Waits until the first load settles either way, with entries or with the empty view,
        // before a day is picked.
        AppHost.waitFor(() -> fragment.calendarRV.getAdapter().getItemCount() > 0 || fragment.progressWidget.isEmptyViewDisplayed(), 15000);

        calendar.get().findViewById(R.id.iv_date1).performClick();
        final CalendarAdapter adapter = (CalendarAdapter) fragment.calendarRV.getAdapter();
        // The chip iv_date1 is expected to load the current week's Monday, which the wait checks
        // through the first entry's publish time.
        final LocalDate monday = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
        AppHost.waitFor(() -> adapter.getItemCount() == 4 && new LocalDate(adapter.getItem(0).publishTimeMs).equals(monday), 15000);
        // Lets the RecyclerView lay out its rows so that view holders exist for the positions read
        // below.
        AppHost.idle(100);
        TextView firstTitle = (TextView) fragment.calendarRV.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_calendar_title);
        assertEquals("CPI年率", firstTitle.getText().toString());

        fragment.calendarRV.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // One tap starts exactly one detail screen and queues nothing else.
        assertNull(shadowOf(app).getNextStartedActivity());
        CalendarDetailActivity detailActivity = Robolectric.buildActivity(CalendarDetailActivity.class, detail).setup().get();
        assertTrue(AppHost.texts(detailActivity.getWindow()).contains("CPI年率"));

        fragment.calendarRV.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The fourth entry starts no screen when tapped.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The seventh chip's day has no entries, so the fragment shows its empty view with the
        // no-data text.
        calendar.get().findViewById(R.id.iv_date7).performClick();
        AppHost.waitFor(() -> fragment.progressWidget.isEmptyViewDisplayed(), 15000);
        TextView empty = (TextView) fragment.progressWidget.findViewById(R.id.tv_empty_view);
        assertEquals(app.getString(R.string.calendar_no_data), empty.getText().toString());
    }
}
