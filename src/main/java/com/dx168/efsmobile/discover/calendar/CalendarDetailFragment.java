/*
 * Detail page for one finance-calendar entry, received as a Parcelable argument. Its static bind
 * fills the shared entry views and is also used for list rows, with a different time pattern. The
 * page adds the explanation below.
 */
package com.dx168.efsmobile.discover.calendar;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevio.data.FinanceCalendar;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;

/**
 * The reading of one finance-calendar data release: its values and the explanation.
 */
public class CalendarDetailFragment extends BaseFragment {
    private static final String ARG_CALENDAR = "financeCalendar";

    /**
     * Use this to create the page: onCreateView reads the argument it stores.
     */
    public static CalendarDetailFragment newInstance(FinanceCalendar calendar) {
        CalendarDetailFragment fragment = new CalendarDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CALENDAR, calendar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills an entry's views, in a list row or on this page; the time in the given pattern.
     */
    static void bind(View view, FinanceCalendar calendar, String timePattern) {
        // One star per importance point: importance 3 gives "★★★", and 0 or a negative value gives
        // an empty text.
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < calendar.importance; i++) {
            stars.append('★');
        }
        ((TextView) view.findViewById(R.id.tv_calendar_title)).setText(calendar.title);
        ((TextView) view.findViewById(R.id.tv_calendar_time)).setText(DateFormat.format(timePattern, calendar.publishTimeMs));
        ((TextView) view.findViewById(R.id.tv_calendar_country)).setText(calendar.country);
        ((TextView) view.findViewById(R.id.tv_calendar_importance)).setText(stars);
        ((TextView) view.findViewById(R.id.tv_calendar_values)).setText(view.getContext().getString(R.string.calendar_values,
                calendar.previous, calendar.forecast, calendar.actual));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_detail, container, false);
        FinanceCalendar calendar = getArguments().getParcelable(ARG_CALENDAR);
        if (calendar != null) {
            // The page shows the full date, for example "2024-01-05 21:30", while list rows show
            // only "HH:mm".
            bind(view, calendar, "yyyy-MM-dd HH:mm");
            ((TextView) view.findViewById(R.id.tv_calendar_explain)).setText(calendar.explain);
        }
        return view;
    }
}
