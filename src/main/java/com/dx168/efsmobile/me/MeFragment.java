/*
 * Runs the account screen: avatar and nickname, a three-column grid of link tiles, and setting
 * rows whose visibility follows the login state. onCreateView inflates the layout, binds the views
 * and fills the grid from resource arrays. onViewCreated registers on the event bus and
 * onDestroyView unregisters, so bus events only arrive while the views are bound. onResume,
 * setUserVisibleHint and onHiddenChanged re-check login with UserHelper and TradeHelper, then
 * switch between showUserInfoView and hideUserInfoView, which also set the isLogin field. Clicks
 * open other activities, and some are started for a result that onActivityResult turns into a
 * logout or a push-settings screen.
 */
package com.dx168.efsmobile.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.data.e.Server;
import com.nortevio.quotation.MessageProxy;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.checkUpdate.UpdateManager;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.me.adapter.MeRecycleAdapter;
import com.dx168.efsmobile.me.adapter.MeRecycleDivider;
import com.dx168.efsmobile.me.entity.MeRecycleItem;
import com.dx168.efsmobile.me.feedback.FeedbackActivity;
import com.dx168.efsmobile.me.widget.MeItemLayout;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.trade.dialog.ProgressDialog;
import com.dx168.efsmobile.trade.login.ChangeTradePasswordActivity;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.utils.DeviceTokenManager;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.widgets.BaseMessageDialog;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.TradeProxy;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.belromex.library.provider.ApiFactory;
import com.belromex.library.provider.Domain;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 我的
 */
public class MeFragment extends BaseFragment {
    @InjectView(R.id.iv_loading) ImageView loadingView;
    @InjectView(R.id.rl_logout) TextView logoutLayout;
    @InjectView(R.id.rl_modify_trade_password) MeItemLayout motifyTradePasswordView;
    @InjectView(R.id.iv_avatar) CircleImageView avatar;
    @InjectView(R.id.rl_pushSetting) MeItemLayout pushSettingLayout;
    @InjectView(R.id.tv_nickname) TextView nickname;
    @InjectView(R.id.iv_nickname_right) ImageView nickNameRightImg;
    @InjectView(R.id.v_topDivider) View topDivider;
    @InjectView(R.id.rl_school) RelativeLayout rlSchool;
    @InjectView(R.id.recycler_view) RecyclerView recyclerView;
    @InjectView(R.id.btn_open_account) Button btnOpenAccount;
    @InjectView(R.id.rl_open_account) RelativeLayout rlOpenAccount;
    @InjectView(R.id.rl_personSetting) MeItemLayout rlPersonSetting;
    ProgressDialog progressDialog;
    @InjectView(R.id.rl_about) MeItemLayout aboutLayout;
    @InjectView(R.id.rl_feedback) MeItemLayout feedbackLayout;
    @InjectView(R.id.toolbar_right_text_action)
    TextView toolbarRightTextAction;
    @InjectView(R.id.ll_loginUserContainer) LinearLayout loginUserContainer;
    @InjectView(R.id.ll_login_register) LinearLayout loginRegisterLayout;
    @InjectView(R.id.rl_changeHost) MeItemLayout rlChangeHost;
    @InjectView(R.id.rl_makeTokenError) MeItemLayout rlMakeTokenError;
    private BaseMessageDialog gestureHintDialog;
    /**
     * This starts from the environment Domain reports when the fragment is created. changeHost
     * flips it and writes the new value back to Domain and to preferences.
     */
    private boolean isDebug = Domain.isDebug();
    /**
     * This mirrors the last layout shown: only showUserInfoView sets it to true and only
     * hideUserInfoView sets it to false. changeHost, onPushSetting and onEditBtnClick branch on
     * this cached value instead of asking UserHelper again.
     */
    private boolean isLogin = false;
    /**
     * initResourceData rebuilds this list on every view creation, and the grid adapter receives
     * it.
     */
    private ArrayList<MeRecycleItem> meRecycleItems;
    /**
     * This is set in onAttach, which runs before onCreateView, so initResourceData and
     * initRecycleView can use it for resources and the adapter.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // The fields must be bound before initRecycleView uses recyclerView.
        ButterKnife.inject(this, view);
        // The item list must exist before initRecycleView passes it to the adapter.
        initResourceData();
        initRecycleView();
        return view;
    }

    /**
     * Builds one MeRecycleItem per icon id, taking the title, description and URL at the same
     * index from the three string arrays. Each array needs at least three entries or the loop
     * throws ArrayIndexOutOfBoundsException, and any extra entries are ignored. For example, i = 1
     * pairs me_security with the second title, description and URL.
     */
    private void initResourceData() {
        meRecycleItems = new ArrayList<>();
        int[] recycleIcons = new int[]{R.drawable.me_brand, R.drawable.me_security, R.drawable.me_service};
        String[] recycleTitle = mContext.getResources().getStringArray(R.array.me_recycle_titles);
        String[] recycleDescription = mContext.getResources().getStringArray(R.array.me_recycle_descriptions);
        String[] recycleUrls = mContext.getResources().getStringArray(R.array.me_recycle_urls);
        for (int i = 0; i < recycleIcons.length; i++) {
            MeRecycleItem meRecycleItem = new MeRecycleItem(recycleIcons[i], recycleTitle[i], recycleDescription[i], recycleUrls[i]);
            meRecycleItems.add(meRecycleItem);
        }
    }

    private void initRecycleView() {
        // With three columns and three items, the tiles form a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new MeRecycleDivider(mContext, 0));
        // This fragment does not change the list after this point, so the grid's size does not
        // depend on item changes.
        recyclerView.setHasFixedSize(true);
        MeRecycleAdapter meRecycleAdapter = new MeRecycleAdapter(mContext, meRecycleItems);
        recyclerView.setAdapter(meRecycleAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Pairs with register in onViewCreated, so the bus handlers below only run while the bound
        // fields are set.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BusProvider.getInstance().register(this);
        // The chat action in the toolbar is shown only when Util.isShowChat allows it.
        // updateRedDot draws its dot on this same view.
        if (Util.isShowChat(getActivity())) {
            toolbarRightTextAction.setVisibility(View.VISIBLE);
        } else {
            toolbarRightTextAction.setVisibility(View.GONE);
        }
    }

    /**
     * 模拟token失效
     */
    @OnClick(R.id.rl_makeTokenError)
    public void makeTokenError() {
        // Replaces the stored trade login token with a fixed value. The toast then confirms it,
        // and the static forceShowDialog flag is raised for other code to read.
        TradeHelper.saveLoginToken(getActivity(), "12213123213");
        ToastUtil.getInstance().showToast("Token已失效", Toast.LENGTH_SHORT);
        DxApplication.forceShowDialog = true;
    }

    /**
     * 切换环境
     */
    @OnClick(R.id.rl_changeHost)
    public void changeHost() {
        // isDebug starts from the environment in use, so the first tap on a fresh fragment selects
        // the other one. Both branches differ only in the flag and the label.
        if (isDebug) {
            isDebug = false;
            rlChangeHost.setContentText("当前环境：正式环境");
            switchEnvironment(isDebug);
            TradeProxy.getInstance().initProxy(getActivity(), isDebug, true);
        } else {
            isDebug = true;
            rlChangeHost.setContentText("当前环境：测试环境");
            switchEnvironment(isDebug);
            TradeProxy.getInstance().initProxy(getActivity(), isDebug, true);
        }
        // Persists the newly selected mode under key_saveDebug; the value written is the one just
        // assigned to isDebug.
        SharedPreferenceUtil.saveBoolean(getActivity(), "key_saveDebug", isDebug);
        // If the screen currently shows a logged-in user, the session from the old environment is
        // ended through the same path as a logout.
        if (isLogin) {
            onLogoutClick();
        }
    }

    /**
     * 切换环境
     *
     * @param isDebug 是否debug
     */
    private void switchEnvironment(boolean isDebug) {
        Domain.setIsDebug(isDebug);
        Server server = Server.from(com.nortevio.tools.Util.getCompanyId(getActivity()));
        Domain.setDOMAIN(server);
        ApiFactory.clear();
        MessageProxy.getInstance().syncCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and setUserVisibleHint(true) run the same three refreshes. The hint covers page
        // switches in a pager, where onResume does not fire again; a hint that comes before the
        // view exists is left to onResume.
        updateUserInfo();
        updateRedDot();
        hideOrShowUserInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            updateUserInfo();
            updateRedDot();
            hideOrShowUserInfo();
        }
    }

    /**
     * 更新开户页面
     */
    private void hideOrShowOpenAccount() {
        if (UserHelper.getInstance(getActivity()).isLogin()
                && !TradeHelper.isShouldGoToLogin(getActivity())) {
            rlOpenAccount.setVisibility(View.GONE);
            rlPersonSetting.setVisibility(View.VISIBLE);
        } else {
            rlOpenAccount.setVisibility(View.VISIBLE);
            rlPersonSetting.setVisibility(View.GONE);
        }
    }

    /**
     * 根据登录状态显示或隐藏用户信息
     */
    private void hideOrShowUserInfo() {
        // These debug logs under the devTest tag call the same helpers as the check below and
        // change no state.
        Log.d("devTest", "UserHelper.getInstance(getActivity()).isLogin(): " + UserHelper.getInstance(getActivity()).isLogin());
        Log.d("devTest", "TradeHelper.isShouldGoToLogin(getActivity()): " + TradeHelper.isShouldGoToLogin(getActivity()));

        // The logged-in layout needs both a UserHelper session and TradeHelper not asking for a
        // new login. For example, if UserHelper reports logged in but isShouldGoToLogin is true,
        // hideUserInfoView runs.
        if (UserHelper.getInstance(getActivity()).isLogin()
                && !TradeHelper.isShouldGoToLogin(getActivity())) {
            showUserInfoView();
        } else {
            hideUserInfoView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers fragments toggled with show/hide in one container, where onResume does not fire
        // again. Only the login layout is refreshed here, not the avatar or the red dot; the
        // getView and isAdded checks skip calls before the view exists or after detach.
        if (!hidden && getView() != null && isAdded()) {
            hideOrShowUserInfo();
        }
    }

    @OnClick(R.id.rl_modify_trade_password)
    public void onModifyTradePassword() {
        Intent intent = new Intent(getActivity(), ChangeTradePasswordActivity.class);
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.rl_pushSetting)
    public void onPushSetting() {
        // This reads the cached isLogin, so it reflects the last layout refresh rather than a
        // fresh check.
        if (isLogin) {
            Intent intent = new Intent(getActivity(), PushSettingActivity.class);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), TradeLoginActivity.class);
            // The show_login extra is passed to TradeLoginActivity.
            intent.putExtra("show_login", true);
            // REQUEST_CODE_PUSHSETTING_LOGIN makes onActivityResult open push settings when the
            // login returns RESULT_OK.
            startActivityForResult(intent, EditActivity.REQUEST_CODE_PUSHSETTING_LOGIN);
        }
    }

    @OnClick(R.id.toolbar_right_text_action)
    public void onRightActionClick() {
        ChatHelper.getInstance(getActivity()).goChat();
    }

    @OnClick({R.id.tv_register, R.id.tv_login})
    public void onLoginClick() {
        // Both the login link and the register link open LoginActivity.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @OnClick(R.id.rl_personSetting)
    public void onEditBtnClick() {

        if (isLogin) {
            // REQUEST_CODE_LOGOUT: if EditActivity returns RESULT_OK, onActivityResult logs the
            // user out.
            startActivityForResult(new Intent(getContext(), EditActivity.class), EditActivity.REQUEST_CODE_LOGOUT);
        } else {
            Intent intent = new Intent(getActivity(), TradeLoginActivity.class);
            getActivity().startActivityForResult(intent, 0);
        }
    }

    /**
     * 反馈
     */
    @OnClick(R.id.rl_feedback)
    public void onFeedbackClick() {
        startActivity(new Intent(getContext(), FeedbackActivity.class));
    }

    @OnClick(R.id.rl_update)
    public void onUpdateClick() {
        Toast.makeText(getActivity(), "正在检查, 请稍后..", Toast.LENGTH_SHORT).show();
        // The toast is shown before the UpdateManager is created, and the new instance is not kept
        // in a field.
        new UpdateManager(getActivity(), true);
    }

    /**
     * 关于
     */
    @OnClick(R.id.rl_about)
    public void onAboutClick() {
        startActivity(new Intent(getContext(), AboutActivity.class));
        // The same event name goes to two analytics SDK calls and to the app's own Tracker.
        MobclickAgent.onEvent(getActivity(), "EFS_APP_ABOUT");
        TCAgent.onEvent(getActivity(), "EFS_APP_ABOUT");
        Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity()).event("EFS_APP_ABOUT"));
    }

    @OnClick(R.id.rl_school)
    public void onSchoolClick() {
        //新手学堂url
        getActivity().startActivity(WebViewActivity.buildIntent(
                getActivity(), PageDomain.get(PageDomainType.DISCOVER_SCHOOL_PAGE), "新手学堂", false));
        MobclickAgent.onEvent(getActivity(), "EFS_Discovery_Beginners");
        TCAgent.onEvent(getActivity(), "EFS_Discovery_Beginners");
        Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity()).event("EFS_Discovery_Beginners"));
    }

    @OnClick(R.id.btn_open_account)
    public void onOpenAccountClick() {
        Intent intent = new Intent(getActivity(), TradeLoginActivity.class);
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Called from changeHost and from a RESULT_OK on REQUEST_CODE_LOGOUT. It signs out of trading
     * first, clears the user stores, refreshes the views to the logged-out state, then notifies
     * subscribers through LogoutEvent.
     */
    public void onLogoutClick() {
        TradeHelper.tradeSignOut(getActivity());
        // The shared sign string is cleared after the trade sign-out and before the stored user
        // data is wiped.
        DxApplication.dxSign = "";
        logout(getActivity());
        updateUserInfo();
        hideUserInfoView();
        BusProvider.getInstance().post(new Event.LogoutEvent());
        // Categories are re-synced last, after the bus event, as at the end of switchEnvironment.
        MessageProxy.getInstance().syncCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or any result other than RESULT_OK, does nothing here.
        switch (requestCode) {
            case EditActivity.REQUEST_CODE_LOGOUT:
                if (resultCode == Activity.RESULT_OK) {
                    onLogoutClick();
                }
                break;
            case EditActivity.REQUEST_CODE_PUSHSETTING_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), PushSettingActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    /**
     * This is static so it can run with any Context. It clears the user session, the chat login,
     * the red-dot state and the user tied to the device token, in that order. It does not touch
     * views or isLogin; onLogoutClick does that afterwards.
     */
    public static void logout(Context context) {
        UserHelper.getInstance(context).logout();
        ChatHelper.getInstance(context).logout();
        RedDotHelper.clear(context);
        DeviceTokenManager.clearUser(context);
    }

    /**
     * Sets isLogin and switches every login-dependent row to the logged-in layout. It also writes
     * the nickname, which updateUserInfo writes as well, so the text is correct whichever runs
     * last.
     */
    private void showUserInfoView() {
        isLogin = true;
        motifyTradePasswordView.setVisibility(View.VISIBLE);
        topDivider.setVisibility(View.VISIBLE);
        nickname.setVisibility(View.VISIBLE);
        nickNameRightImg.setVisibility(View.VISIBLE);
        rlOpenAccount.setVisibility(View.GONE);
        rlPersonSetting.setVisibility(View.VISIBLE);
        loginRegisterLayout.setVisibility(View.GONE);
        nickname.setText(UserHelper.getInstance(getActivity()).getUser().getNickname());
    }

    /**
     * Loads the stored user's image URL through Picasso, with the default drawable as a
     * placeholder. A null or empty URL sets the default drawable directly. This runs whatever the
     * login state, so after a logout the avatar and nickname follow whatever the cleared
     * UserHelper user holds.
     */
    private void updateUserInfo() {
        if (!TextUtils.isEmpty(UserHelper.getInstance(getActivity()).getUser().getImgUrl())) {
            Picasso.with(getActivity())
                    .load(UserHelper.getInstance(getActivity()).getUser().getImgUrl())
                    .placeholder(getResources().getDrawable(R.drawable.default_avatar))
                    .into(avatar);
        } else {
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
        }
        nickname.setText(UserHelper.getInstance(getActivity()).getUser().getNickname());
    }

    /**
     * This is the inverse of showUserInfoView, and it also hides logoutLayout and blanks the
     * nickname. It leaves isLogin false, which changes what changeHost, onPushSetting and
     * onEditBtnClick do.
     */
    private void hideUserInfoView() {
        isLogin = false;
        motifyTradePasswordView.setVisibility(View.GONE);
        topDivider.setVisibility(View.GONE);
        nickname.setVisibility(View.GONE);
        nickNameRightImg.setVisibility(View.GONE);
        logoutLayout.setVisibility(View.GONE);
        rlOpenAccount.setVisibility(View.VISIBLE);
        rlPersonSetting.setVisibility(View.GONE);
        loginRegisterLayout.setVisibility(View.VISIBLE);
        nickname.setText("");
    }

    @Subscribe
    public void onLoginResultEvent(Event.LoginEvent event) {
        if (event.loginSuccess) {
            showUserInfoView();
        } else {
            hideUserInfoView();
        }
    }

    @Subscribe
    public void onNewMessageEvent(RedDotHelper.NewRedDotEvent event) {
        updateRedDot();
    }

    private void updateRedDot() {
        // Called whether or not toolbarRightTextAction is visible, so the dot state stays current
        // if chat is shown later.
        RedDotHelper.update(toolbarRightTextAction, RedDotHelper.Type.CHAT_MESSAGE);
    }

}
