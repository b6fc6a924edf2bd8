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

    public static CalendarDetailFragment newInstance(FinanceCalendar calendar) {
        CalendarDetailFragment fragment = new CalendarDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CALENDAR, calendar);
        fragment.setArguments(args);
        return fragment;
    }

    static String stars(int importance) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < importance; i++) {
            builder.append('★');
        }
        return builder.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_detail, container, false);
        FinanceCalendar calendar = getArguments().getParcelable(ARG_CALENDAR);
        if (calendar != null) {
            ((TextView) view.findViewById(R.id.tv_calendar_title)).setText(calendar.title);
            ((TextView) view.findViewById(R.id.tv_calendar_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", calendar.publishTimeMs));
            ((TextView) view.findViewById(R.id.tv_calendar_country)).setText(calendar.country);
            ((TextView) view.findViewById(R.id.tv_calendar_importance)).setText(stars(calendar.importance));
            ((TextView) view.findViewById(R.id.tv_calendar_values)).setText(getString(R.string.calendar_values, calendar.previous, calendar.forecast, calendar.actual));
            ((TextView) view.findViewById(R.id.tv_calendar_explain)).setText(calendar.explain);
        }
        return view;
    }
}
