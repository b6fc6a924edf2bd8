/*
 * Builds the discover screen: five entries with subtitles, a banner of published activities and a
 * toolbar chat button. Views are injected in onCreateView. onViewCreated then registers on the
 * event bus, fills the banner and subtitles, and sets whether the chat button shows. Clicks open a
 * web page or the calendar screen, except VIP, which only shows a toast; the live hall, calendar
 * and school clicks also send the same event name to two analytics agents and the Tracker log. The
 * banner is rebuilt whenever a published-activities event arrives, and its start and stop calls
 * follow the fragment's visibility.
 */
package com.dx168.efsmobile.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.DxActivity;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.discover.calendar.CalendarActivity;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.widgets.ActivityBannerView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.lang.reflect.Type;
import java.util.List;

public class DiscoverFragment extends BaseFragment {
    @InjectView(R.id.rl_activities)
    RelativeLayout activitiesLayout;
    @InjectView(R.id.activity_banner_view)
    ActivityBannerView activityBannerView;
    @InjectView(R.id.rl_calendar)
    RelativeLayout calendarLayout;
    @InjectView(R.id.rl_live_hall)
    RelativeLayout liveHallLayout;
    @InjectView(R.id.rl_vip)
    RelativeLayout vipLayout;
    @InjectView(R.id.rl_school)
    RelativeLayout schoolLayout;
    @InjectView(R.id.ll_temp_title_container)
    RelativeLayout tempTitleContainerView;
    @InjectView(R.id.toolbar_right_text_action)
    TextView toolbarRightTextAction;
    @InjectView(R.id.tv_live_hall_describe)
    TextView liveHallDescribe;
    @InjectView(R.id.tv_vip_describe)
    TextView vipDescribe;
    @InjectView(R.id.tv_activities_describe)
    TextView activitiesDescribe;
    @InjectView(R.id.tv_calendar_describe)
    TextView calendarDescribe;
    @InjectView(R.id.tv_school_describe)
    TextView schoolDescribe;
    /**
     * Subtitles parsed from online config, in the order live hall, VIP, activities, calendar,
     * school; they are used only when there are exactly five.
     */
    private String[] discoverDescription;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getInstance().register(this);
        initActivityBannerView();
        initDescription();
        // Decided once for each view creation; a later change in the chat setting shows up only
        // when the view is built again.
        if (Util.isShowChat(getActivity())) {
            toolbarRightTextAction.setVisibility(View.VISIBLE);
        } else {
            toolbarRightTextAction.setVisibility(View.GONE);
        }
    }

    private void initDescription() {
        Type type = new TypeToken<String[]>() {
        }.getType();
        // Online config holds the subtitles as a JSON string array. A missing parameter makes
        // fromJson return null, and text that is no such array is taken as null, both falling back
        // to the bundled strings.
        String subtitlesJson = OnlineConfigAgent.getInstance().getConfigParams(this.getActivity(), "efs.discovery.subtitles");
        Gson gson=new Gson();
        try {
            discoverDescription = gson.fromJson(subtitlesJson,type);
        } catch (JsonSyntaxException e) {
            discoverDescription = null;
        }
        // Exactly five entries are needed. An array of any other length, for example four, falls
        // back to all five bundled strings rather than mixing the two sources.
        if (discoverDescription != null&&discoverDescription.length==5) {
            liveHallDescribe.setText(discoverDescription[0]);
            vipDescribe.setText(discoverDescription[1]);
            activitiesDescribe.setText(discoverDescription[2]);
            calendarDescribe.setText(discoverDescription[3]);
            schoolDescribe.setText(discoverDescription[4]);
        } else {
            liveHallDescribe.setText(R.string.live_hall_describe);
            vipDescribe.setText(R.string.vip_describe);
            activitiesDescribe.setText(R.string.tip_activities);
            calendarDescribe.setText(R.string.calendar_describe);
            schoolDescribe.setText(R.string.school_describe);
        }
    }

    /**
     * 初始化活动
     */
    private void initActivityBannerView() {
        List<DxActivity> dxActivities = Util.getPublishedActivities(getActivity());
        // A null or empty list hides the banner and shows the plain title container in its place;
        // the two are always switched together, so exactly one of them shows.
        if (dxActivities == null || dxActivities.size() == 0) {
            activityBannerView.setVisibility(View.GONE);
            tempTitleContainerView.setVisibility(View.VISIBLE);
        } else {
            activityBannerView.setVisibility(View.VISIBLE);
            tempTitleContainerView.setVisibility(View.GONE);
            activityBannerView.setData(dxActivities);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible is false while the fragment is hidden, and then the banner is started later
        // from onHiddenChanged instead.
        if(isVisible()) {
            start();
        }
        // The chat red dot is refreshed on every resume, whether or not the fragment is visible.
        RedDotHelper.update(toolbarRightTextAction, RedDotHelper.Type.CHAT_MESSAGE); //更新聊天消息红点
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner is stopped on every stop, even if it was never started.
        stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the injected view fields; after this, start and stop find activityBannerView null
        // and do nothing.
        ButterKnife.reset(this);
        // Pairs with the register call in onViewCreated, so a view built again registers afresh.
        BusProvider.getInstance().unregister(this);
    }

    @OnClick(R.id.toolbar_right_text_action)
    public void onServiceClick() {
        ChatHelper.getInstance(getActivity()).goChat();
    }

    @OnClick(R.id.rl_live_hall)
    public void onLiveHallClick() {
        // The live page address is a format string whose placeholder receives the user's username;
        // a page without a placeholder just ignores it.
        getActivity().startActivity(WebViewActivity.buildIntent(getActivity(), String.format(PageDomain.get(PageDomainType.LIVE_PAGE), UserHelper.getInstance(getActivity()).getUser().getUsername()), "直播大厅", true,false));
        MobclickAgent.onEvent(getActivity(), "EFS_Discovery_ShowLive");
        TCAgent.onEvent(getActivity(), "EFS_Discovery_ShowLive");
        Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                .event("EFS_Discovery_ShowLive")
        );
    }

    @OnClick(R.id.rl_vip)
    public void onVipClick() {
        Toast.makeText(getActivity(), "顶尖高手", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.rl_activities)
    public void onActivitiesClick() {
        // The user type is joined with an ampersand, so the configured page address must already
        // carry a query string.
        String activityPageUrl = PageDomain.get(PageDomainType.DISCOVER_ACTIVITY_PAGE) + "&userType=" + UserHelper.getInstance(getActivity()).getUser().getUserType();
        startActivity(WebViewActivity.buildIntent(getActivity(), activityPageUrl, "活动", false));
    }

    @OnClick(R.id.rl_calendar)
    public void onCalendarClick() {
        startActivity(new Intent(getActivity(), CalendarActivity.class));
        MobclickAgent.onEvent(getActivity(), "EFS_Discovery_FinacialCalendar");
        TCAgent.onEvent(getActivity(), "EFS_Discovery_FinacialCalendar");
        Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                .event("EFS_Discovery_FinacialCalendar")
        );
    }

    @OnClick(R.id.rl_school)
    public void onSchoolClick() {
        getActivity().startActivity(WebViewActivity.buildIntent(getActivity(), PageDomain.get(PageDomainType.DISCOVER_SCHOOL_PAGE), "新手学堂", false));
        MobclickAgent.onEvent(getActivity(), "EFS_Discovery_Beginners");
        TCAgent.onEvent(getActivity(), "EFS_Discovery_Beginners");
        Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                .event("EFS_Discovery_Beginners")
        );
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment starts the banner and hiding it stops it, mirroring onResume and
        // onStop.
        if (!hidden) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        // activityBannerView is null before injection and after ButterKnife.reset, so the call is
        // skipped then.
        if (activityBannerView != null) {
            activityBannerView.start();
        }
    }

    private void stop() {
        if (activityBannerView != null) {
            activityBannerView.stop();
        }
    }

    @Subscribe
    public void onPublishedActivitiesEvent(DxService.PublishedActivitiesEvent event) {
        // The bus can deliver this after the fragment has left its activity; the rebuild needs the
        // activity to read the list, so it is skipped.
        if (getActivity() == null) {
            return;
        }
        initActivityBannerView();
    }
}
