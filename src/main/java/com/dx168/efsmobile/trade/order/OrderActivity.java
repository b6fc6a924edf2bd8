/*
 * Shows order history in two tabbed pages, each an OrderHistoryFragment (the first built with
 * true, the second with false), and keeps one selected date for the screen. The toolbar's right
 * action opens a single-selection calendar dialog. Confirming it stores the picked date and posts
 * a DateEvent on the shared bus that says whether the date changed. Callers read the date through
 * getSelectedDate, getStartDate or getEndDate, which all return the same value. onCreate binds
 * views before building the pager, then restores or defaults the date, and opens the trade login
 * screen when TradeHelper asks for it.
 */
package com.dx168.efsmobile.trade.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseActivity;
import com.dx168.efsmobile.home.adapter.FragmentAdapter;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.trade.TradeHelper;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 我的订单
 */
public class OrderActivity extends BaseActivity {
    private static final String TAG = "OrderActivity";
    @InjectView(R.id.tabs)
    TabLayout tabLayout;
    @InjectView(R.id.vp_order)
    ViewPager orderViewPager;
    @InjectView(R.id.common_toolbar_right_text_action)
    TextView rightTextAction;
    /**
     * Intent extra key read in setupViewPager: 0 or a missing extra selects the first page, and
     * any other value selects the second.
     */
    final public static String TAB_INDEX = "tab_index";

    private FragmentAdapter adapter;
    private AlertDialog dateDialog;
    private CalendarPickerView dialogView;
    /**
     * Set in onCreate from saved state or the current time, and replaced only when the dialog is
     * confirmed; it is saved as epoch milliseconds under "selectedDate".
     */
    private Date selectedDate;

    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Start and end both return the one selected date, so a caller asking for a range gets a
     * single day.
     */
    public Date getStartDate() {
        return selectedDate;
    }

    public Date getEndDate() {
        return selectedDate;
    }

    public static void startOrderActivity(Context context, int index) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(TAB_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on onCreate having set selectedDate; getTime stores the instant as a long that
        // onCreate turns back into a Date.
        outState.putLong("selectedDate", selectedDate.getTime());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Must run before setupViewPager, which uses the injected tabLayout and orderViewPager.
        ButterKnife.inject(this);
        setupViewPager();
        // The containsKey check sends a bundle without the date to the current-time default rather
        // than reading a missing long.
        if(savedInstanceState != null && savedInstanceState.containsKey("selectedDate")){
            selectedDate =  new Date(savedInstanceState.getLong("selectedDate"));
        }else{
            selectedDate = Calendar.getInstance().getTime();
        }

        // The login screen is started on top of this one, and this activity is not finished, so it
        // is still there when login returns.
        if (TradeHelper.isShouldGoToLogin(this)) {
            startActivity(new Intent(this, TradeLoginActivity.class));
        }
    }

    private void setupViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add("成交单");
        titles.add("委托单");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(OrderHistoryFragment.newInstance(true));
        fragments.add(OrderHistoryFragment.newInstance(false));
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        orderViewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(orderViewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        // Any non-zero index maps to page 1, so an extra of 2 or -1 still opens the second tab.
        int tabIndex = getIntent().getIntExtra(OrderActivity.TAB_INDEX, 0);
        if (tabIndex == 0) {
            orderViewPager.setCurrentItem(0);
        } else {
            orderViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onInitToolBar(Toolbar toolbar) {
        setTitle("我的订单");
        toolbar.setNavigationIcon(R.drawable.icon_close);
        TextView rightActionView = (TextView) toolbar.findViewById(R.id.common_toolbar_right_text_action);
        rightActionView.setText("时间筛选");
    }

    @OnClick(R.id.common_toolbar_right_action_container)
    public void onRightActionClick() {
        showCalendarInDialog("", R.layout.dialog_date_picker);
    }

    private void showCalendarInDialog(String reason, int  layoutId) {
        // The dialog is built once and then reused, so the date range fixed here comes from the
        // first time it opens. init gets 14 days before now and 1 day after now: opened on day 20
        // of a month, the bounds are day 6 and day 21.
        if(dateDialog == null) {
            Calendar oc = Calendar.getInstance();
            oc.add(Calendar.DAY_OF_YEAR, -14);
            Calendar oc2 = Calendar.getInstance();
            oc2.add(Calendar.DAY_OF_YEAR, 1);
            dialogView = (CalendarPickerView) getLayoutInflater().inflate(layoutId , null, false);
            dialogView.setDecorators(Collections.<CalendarCellDecorator>emptyList());

            dialogView.init(oc.getTime(),oc2.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(selectedDate);
            dateDialog = new AlertDialog.Builder(this)
                    .setTitle(reason)
                    .setView(dialogView)
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            boolean isChanged = false;
                            Date newDate = dialogView.getSelectedDate();
                            // Compares millisecond instants, so isChanged is true only when the
                            // picked moment differs from the stored one.
                            if(selectedDate.getTime() != newDate.getTime()){
                                isChanged = true;
                            }
                            selectedDate = newDate;
                            // Posts the picker's selection again, which is the same value just
                            // stored in selectedDate, together with the change flag.
                            BusProvider.getInstance().post(new DateEvent(dialogView.getSelectedDate(),isChanged));
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            // Runs on every show, including reuses of the cached dialog, so the picker is resized
            // each time the dialog appears.
            dateDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Log.d(TAG, "onShow: fix the dimens!");
                    dialogView.fixDialogDimens();
                }
            });
        }

        dateDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The date dialog goes with the screen, so its window is not leaked.
        if (dateDialog != null) {
            dateDialog.dismiss();
        }
    }


    /**
     * Bus payload from the date dialog: the picked date and whether it differs from the previously
     * selected one.
     */
    public static class DateEvent {
        public Date date;
        public boolean isChanged;

        public DateEvent(Date date, boolean isChanged){
            this.date = date;
            this.isChanged = isChanged;
        }
    }

    public static class HistoryToBuyEvent {
    }

}
