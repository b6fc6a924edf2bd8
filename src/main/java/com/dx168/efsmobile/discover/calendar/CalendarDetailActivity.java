/*
 * Shows details for one finance calendar entry, which arrives as a Parcelable intent extra and is
 * handed to a CalendarDetailFragment, under a toolbar titled 数据解读 with a back icon.
 */
package com.dx168.efsmobile.discover.calendar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.nortevio.data.FinanceCalendar;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;

public class CalendarDetailActivity extends BaseActivity {

    /**
     * Callers must put the FinanceCalendar under this key for it to be read in onCreate.
     */
    public static final String KEY_FINANCE_CALENDAR = "financeCalendar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // This is null when the extra is absent, and it goes on to newInstance unchecked.
        FinanceCalendar calendar = getIntent().getParcelableExtra(KEY_FINANCE_CALENDAR);
        pushFragment(CalendarDetailFragment.newInstance(calendar));
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("数据解读");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
