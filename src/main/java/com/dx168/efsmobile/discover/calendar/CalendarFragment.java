/*
 * Shows a week strip of day buttons and, below it, the finance calendar entries for the selected
 * day, fetched from the mobile service API. Tapping a day turns its position into a day offset
 * from today, stores it in currentOffset and requests that day. Pull-to-refresh, the error retry
 * and a date change reload whatever offset is stored. Each answer goes into the adapter, and
 * showContent or showError then pick among the content, empty and error views of the progress
 * widget. Bus events and the date-changed broadcast are registered in onViewCreated and dropped in
 * onDestroyView.
 */
package com.dx168.efsmobile.discover.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.data.FinanceCalendar;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.cmad.swipe.SwipeRefreshLayout;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.home.HomeEvent;
import com.squareup.otto.Subscribe;
import com.belromex.library.provider.ApiFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

import ru.norderix.progressswitcher.ProgressWidget;

import rx.Observer;
import rx.Subscription;
import rx.android.observables.AndroidObservable;

public class CalendarFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "CalendarFragment";

    @InjectView(R.id.srv_calendar)
    RecyclerView calendarRV;

    @InjectView(R.id.progress_widget)
    ProgressWidget progressWidget;

    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @InjectView(R.id.swipe_container_empty_view)
    SwipeRefreshLayout swipeRefreshLayoutEmptyView;

    private AnimationDrawable animationDrawable;
    private CalendarAdapter adapter;
    /**
     * Index i equals Calendar.DAY_OF_WEEK minus one, so 0 is Sunday and 6 is Saturday; this list
     * and imageViews must keep the same length and order.
     */
    private List<TextView> dateViews = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    private DateChangedReceiver dateChangedReceiver;
    /**
     * Days from today of the selected day: 0 is today, negative values are past days.
     */
    private int currentOffset = 0;
    /** The request asked last; the next one drops it, so its late answer can't replace the new day's. */
    private Subscription request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover_calender, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getInstance().register(this);
        dateChangedReceiver = new DateChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered with the activity and unregistered in onDestroyView; the two calls must stay
        // paired, one of each for every view creation.
        getActivity().registerReceiver(dateChangedReceiver, intentFilter);
        // The lists outlive the view, and onViewCreated can run again for a new view. Without
        // clearing, they would grow to 14 entries and indexes 0 to 6 would point at the old views.
        dateViews.clear();
        imageViews.clear();
        // tv_date7 goes into slot 0, the Sunday slot, ahead of tv_date1 to tv_date6.
        dateViews.add((TextView) view.findViewById(R.id.tv_date7));
        dateViews.add((TextView) view.findViewById(R.id.tv_date1));
        dateViews.add((TextView) view.findViewById(R.id.tv_date2));
        dateViews.add((TextView) view.findViewById(R.id.tv_date3));
        dateViews.add((TextView) view.findViewById(R.id.tv_date4));
        dateViews.add((TextView) view.findViewById(R.id.tv_date5));
        dateViews.add((TextView) view.findViewById(R.id.tv_date6));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date7));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date1));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date2));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date3));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date4));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date5));
        imageViews.add((ImageView) view.findViewById(R.id.iv_date6));
        adapter = new CalendarAdapter(getActivity());
        calendarRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        calendarRV.setAdapter(adapter);
        initSwipeRefreshLayout(refreshLayout);
        // Both swipe layouts share this fragment as refresh listener: one wraps the list, the
        // other the empty view.
        initSwipeRefreshLayout(swipeRefreshLayoutEmptyView);
        initProgressWidget();
        updateUI();
    }

    private void initSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initProgressWidget() {
        animationDrawable = (AnimationDrawable) ((ImageView) progressWidget.findViewById(R.id.iv_progress)).getBackground();
        animationDrawable.start();
        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the progress view and then reloads the stored offset rather than
                // today.
                progressWidget.showProgress();
                reload();
            }
        });
    }

    private void updateUI() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting one gives the list
        // index, so Wednesday, 4, maps to slot 3.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < dateViews.size(); i++) {
            final TextView tv = dateViews.get(i);
            // The tag carries the slot index to the shared click listener.
            tv.setTag(i);
            tv.setOnClickListener(listener);
            final ImageView iv = imageViews.get(i);
            iv.setTag(i);
            iv.setOnClickListener(listener);
            // Every slot is reset and only today is marked, which clears any earlier selection;
            // the date-changed receiver resets currentOffset to match.
            if (dayOfWeek == i) {
                iv.setImageResource(R.drawable.calendar_ellipse_today_select);
                tv.setTextColor(Color.parseColor("#2887ee"));
                tv.setText("今天");
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            } else {
                iv.setImageResource(R.drawable.calendar_ellipse);
                tv.setTextColor(getActivity().getResources().getColor(android.R.color.darker_gray));
                tv.setText(null);
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void showError() {
        setRefreshing(false);
        // With nothing loaded, the error view and its retry button show. With older items still
        // listed, they stay and a toast reports the failure.
        if (adapter.getItemCount() == 0) {
            progressWidget.showError();
        } else {
            progressWidget.showContent();
            ToastUtil.getInstance().showToast("服务器开了点小差，请稍后再试", Toast.LENGTH_SHORT);
        }
    }

    private void showContent() {
        setRefreshing(false);
        if (adapter.getItemCount() == 0) {
            // An empty answer shows the no-data text in the empty view.
            progressWidget.setEmptyText(R.string.calendar_no_data, R.id.tv_empty_view);
            progressWidget.showEmpty();
        } else {
            progressWidget.showContent();
        }
    }

    private void setRefreshing(boolean b) {
        // Only the swipe layout now on screen is changed: the empty-view one while the empty view
        // shows, the list one otherwise.
        if (progressWidget.isEmptyViewDisplayed()) {
            swipeRefreshLayoutEmptyView.setRefreshing(b);
        } else {
            refreshLayout.setRefreshing(b);
        }
    }

    protected void reload() {
        retrieveCalendar(currentOffset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty, so coming back to the fragment keeps the day already
        // shown; the offset is reset to today to match the request.
        if (adapter.isEmpty()) {
            retrieveCalendar(0);
            currentOffset = 0;
        }
    }

    private void retrieveCalendar(int offset) {
        // Example: an offset of -2 at 15:00 gives a window from midnight two days ago to midnight
        // one day ago, local time, in milliseconds.
        DateTime now = DateTime.now();
        now = now.plusDays(offset);
        long startTime =now.withTimeAtStartOfDay().getMillis();
        // The end is the next day's start, so the window covers one full local day.
        long endTime =now.plusDays(1).withTimeAtStartOfDay().getMillis();
        Observer<ArrayList<FinanceCalendar>> observer = new Observer<ArrayList<FinanceCalendar>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showError();
            }

            @Override
            public void onNext(ArrayList<FinanceCalendar> financeCalendars) {
                // An answer that arrives after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                adapter.refresh(financeCalendars);
                showContent();
            }
        };
        String token = UserHelper.getInstance(getActivity()).getToken();
        if (request != null) request.unsubscribe();
        request = AndroidObservable.bindFragment(this, ApiFactory.getMobileServiceApi().getFinanceCalendar(token, startTime, endTime, 10)).subscribe(observer);
    }

    @Subscribe
    public void onCalendarItemClick(CalendarAdapter.CalendarClickEvent event) {
        // The bus is shared, so clicks from any other adapter, such as another instance of this
        // fragment, are ignored.
        if (event.adapter != adapter) return;
        FinanceCalendar item = adapter.getItem(event.position);
        // Entries whose category equals the EVENT type's value open nothing; others open the
        // detail screen with the entry passed as an extra.
        if(!item.category.equals(FinanceCalendar.Type.EVENT.value)){
            Intent i = new Intent();
            i.setClass(getActivity(), CalendarDetailActivity.class);
            i.putExtra("financeCalendar", item);
            startActivity(i);
        }
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        // The reload runs two seconds after the pull with the spinner showing. It reads
        // currentOffset when it runs, so a day tapped during the wait is the one reloaded.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        }, 2000);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: today is Wednesday, so dayOfWeek is 3. Tapping Sunday, index 0, gives
            // 7-3=4, the coming Sunday, and tapping Monday, index 1, gives -2. If today is Sunday,
            // tapping Saturday, index 6, gives 6-7=-1, yesterday.
            int index = (Integer) v.getTag();
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            int offset;
            // index 0 is Sunday, shown at the end of the week
            if(index == 0) {
                if(dayOfWeek == 0) {
                    offset = 0;
                }
                else {
                    offset = 7-dayOfWeek;
                }
            }
            else {
                if(dayOfWeek == 0) {
                    offset = index - 7;
                }
                else {
                    offset = index - dayOfWeek;
                }
            }
            // The request takes the offset as an argument, so storing it afterwards does not
            // change what is fetched.
            retrieveCalendar(offset);
            currentOffset = offset;
            dateViews.get(index).setTypeface(dateViews.get(index).getTypeface(), Typeface.BOLD);
            // The tapped slot gets the selected mark, or the today-selected mark if it is today;
            // the others get the today mark or the plain one.
            imageViews.get(index).setImageResource(index == dayOfWeek ? R.drawable.calendar_ellipse_today_select : R.drawable.calendar_ellipse_select);
            for (int i = 0; i < dateViews.size(); i++) {
                if (index != i) {
                    dateViews.get(i).setTypeface(null, Typeface.NORMAL);
                    imageViews.get(i).setImageResource(i == dayOfWeek ? R.drawable.calendar_ellipse_today : R.drawable.calendar_ellipse);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
        getActivity().unregisterReceiver(dateChangedReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onAppBarExpandEvent(HomeEvent.AppBarExpandEvent event) {
        // Pull-to-refresh on both layouts works only while the event reports the app bar as
        // expanded.
        refreshLayout.setEnabled(event.isExpand);
        swipeRefreshLayoutEmptyView.setEnabled(event.isExpand);
    }

    /**
     * Listens for the system date-changed broadcast so the strip and the list move to the new day.
     */
    class DateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the date-changed action is handled; any other intent is ignored.
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                // updateUI selects the new today, so the offset goes back to today with it.
                updateUI();
                currentOffset = 0;
                reload();
            }
        }
    }
}
