/*
 * Pages the day's finance events in a ViewPager, PAGE_SIZE rows a page, and builds each page's
 * views directly in the adapter. setData swaps the list, makes every page rebuild and returns to
 * the first page. Each row captures its own event, so a tap reports that event to whatever
 * listener is set at the time of the tap.
 */
package com.nortevio.chart.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevio.chart.R;
import com.nortevio.chart.listener.OnCalendarClickListener;
import com.nortevio.chart.model.FinanceCalendar;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's finance calendar under the intraday chart, PAGE_SIZE events a page. Each row shows
 * the event's number (the same as its badge on the chart), time, country, title and values; a
 * tap on a row reports the event.
 */
public class CalendarPager extends ViewPager {
    public static final int PAGE_SIZE = 2;
    private List<FinanceCalendar> calendars = new ArrayList<FinanceCalendar>();
    private OnCalendarClickListener onCalendarClickListener;

    public CalendarPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Ceiling division with at least one page, so that an empty list still gets a page
                // for the empty message; for example, 5 events give (5 + 1) / 2 = 3 pages, and 0
                // events give 0, raised to 1.
                return Math.max(1, (calendars.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages hold no link to their data, so POSITION_NONE makes notifyDataSetChanged
                // destroy and rebuild every page.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setData(List<FinanceCalendar> calendars) {
        // The list is kept by reference, and later changes to it appear only when pages are
        // rebuilt.
        this.calendars = calendars;
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        onCalendarClickListener = listener;
    }

    /**
     * Forwards only page selections; each call adds one more listener and none is removed.
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    private View createPage(int position) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // This happens only on page 0 of an empty list, where the loop below does not run.
        if (calendars.isEmpty()) {
            page.addView(row(getResources().getString(R.string.chart_calendar_empty)));
        }
        // Page p covers indices p * PAGE_SIZE up to, but not including, (p + 1) * PAGE_SIZE, cut
        // at the list end; for example, page 1 of 3 events shows index 2 only.
        for (int i = position * PAGE_SIZE; i < Math.min(calendars.size(), (position + 1) * PAGE_SIZE); i++) {
            final FinanceCalendar calendar = calendars.get(i);
            // i + 1 numbers the events from one across all pages; the publish time is formatted in
            // the default time zone of DateTime.
            TextView row = row(getResources().getString(R.string.chart_calendar_row, i + 1,
                    new DateTime(calendar.publishTimeMs).toString("HH:mm"), calendar.country, calendar.title,
                    value(calendar.previous), value(calendar.forecast), value(calendar.actual)));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the page was built is
                    // still used.
                    if (onCalendarClickListener != null) {
                        onCalendarClickListener.onCalendarClicked(calendar);
                    }
                }
            });
            page.addView(row);
        }
        return page;
    }

    private static String value(String value) {
        // Null or empty values are shown as "--".
        return value == null || value.isEmpty() ? "--" : value;
    }

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setSingleLine(true);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        row.setTextColor(0xffd0d4da);
        // 6 dp are converted to pixels and applied to the sides and top, with none at the bottom.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, 0);
        return row;
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
