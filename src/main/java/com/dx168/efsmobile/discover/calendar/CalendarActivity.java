/*
 * Finance calendar screen: it puts a CalendarFragment into the shared common layout and shows a
 * toolbar titled 财经日历 with a back icon.
 */
package com.dx168.efsmobile.discover.calendar;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;

public class CalendarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        pushFragment(new CalendarFragment());
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("财经日历");
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
    }
}
