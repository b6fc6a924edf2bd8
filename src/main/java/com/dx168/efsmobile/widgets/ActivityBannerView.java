/*
 * Shows a swipeable banner of activity entries with a dot indicator, and advances it on a timer.
 * setData swaps in a new list and makes the pager rebuild every page. start runs a background
 * timer that hands each page change to the UI thread, wrapping from the last page back to the
 * first; stop cancels it. Each position's page view is built once, cached, and bound again on
 * every instantiation. Tapping an image sends a banner event with its position to three analytics
 * clients and opens the entry in a web page.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortevio.data.DxActivity;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.google.common.collect.Lists;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityBannerView extends LinearLayout{
    private static final String TAG = ActivityBannerView.class.getSimpleName();
    private ViewPager vpBanner;
    private CirclePageIndicator circlePageIndicator;
    /**
     * Views are cached by position, so a position that is rebuilt gets the same view back. Entries
     * are never removed, even when setData installs a shorter list.
     */
    private Map<Integer, View> viewMap = new HashMap<>();
    private Timer timer;
    /**
     * Bound to the looper of the thread that builds the view, so runnables posted from the timer
     * thread run there.
     */
    private Handler handler = new Handler();
    private List<DxActivity> activities = Lists.newArrayList();
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // Reads the field on every call, so the count follows whatever list setData last
            // stored.
            return activities.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            // A cached view can be added again here because destroyItem removed it from the
            // container when its page left the window.
            if (viewMap.get(position) != null) {
                view = viewMap.get(position);
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.widget_activity_banner_item, null);
                viewMap.put(position, view);
            }
            final DxActivity dxActivity = activities.get(position);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            // The listener is replaced on each bind and captures this call's position and entry,
            // so a reused view always opens the entry now at that position.
            ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Position_", position + "");
                    MobclickAgent.onEvent(getContext(), "EFS_Main_Banner", map);
                    TCAgent.onEvent(getContext(), "EFS_Main_Banner", "Position_" + position);
                    Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext()).event("EFS_Main_Banner").append("Position_", position + ""));
                    getContext().startActivity(WebViewActivity.buildDXActivityIntent(dxActivity, getContext()));
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            Picasso.with(getContext())
                    .load(dxActivity.img)
                    .into(ivImage);
            container.addView(view);
            return view;
        }

        /** Every page is bound again after setData, so none keeps the old list's image or target. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    };

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list are seen only after
     * another adapter notification.
     */
    public void setData(List<DxActivity> activities) {
        this.activities = activities;
        pagerAdapter.notifyDataSetChanged();
    }

    public boolean hasActivity() {
        return pagerAdapter.getCount() != 0;
    }

    public ActivityBannerView(Context context) {
        this(context, null);
    }

    public ActivityBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityBannerView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.widget_activity_banner, this, true);
        vpBanner = (ViewPager) findViewById(R.id.vp_activity_banner);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.vp_activity_banner_circleIndicator);
        vpBanner.setOffscreenPageLimit(pagerAdapter.getCount());
        // The adapter must be set before the indicator is attached, because the indicator reads
        // its page count from the pager's adapter.
        vpBanner.setAdapter(pagerAdapter);
        circlePageIndicator.setViewPager(vpBanner);
    }

    public void start() {
        // With no pages, no timer is created, and any running timer is left alone.
        if (pagerAdapter.getCount() == 0) return;
        // Cancels any earlier timer, so calling start twice never leaves two timers advancing the
        // pager.
        stop();
        timer = new Timer();
        // The first advance comes 3000 ms after start, and then one follows every 5000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the pager is only touched inside
                // this posted runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentPage = vpBanner.getCurrentItem();
                        int totalPage = pagerAdapter.getCount();
                        // Wraps at the last page. For example, with 3 pages and page 2 current, 2
                        // >= 2, so the pager returns to page 0.
                        if (currentPage >= totalPage - 1) {
                            vpBanner.setCurrentItem(0);
                        } else {
                            vpBanner.setCurrentItem(currentPage + 1);
                        }
                    }
                });

            }
        }, 3000, 5000);
    }

    public void stop() {
        if (timer != null) {
            // cancel discards every scheduled run. Nulling the field lets the next stop call skip
            // straight past this block.
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

}
