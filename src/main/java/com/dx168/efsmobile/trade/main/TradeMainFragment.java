/*
 * Runs the trade screen: a tabbed ViewPager of four child pages (buy, sell, holding, transfer) and
 * a gesture-lock overlay that replaces the title bar until the stored pattern is drawn. Views are
 * bound and the bus is registered in onCreateView and released in onDestroyView, so the @Subscribe
 * handlers for token expiry, login, gesture and jump-to-buy events run only between those two
 * calls. Lock state is split between the shared UserHelper.needShowGesture flag, per-account
 * values read and written through LockUtil, and the CustomLockView that rebuildCustomLock arms.
 * onViewCreated, the login event and the set/show gesture events all call rebuildCustomLock.
 * Results from the payment and gesture-reset screens switch pages or open gesture setup.
 */
package com.dx168.efsmobile.trade.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.tools.BusProvider;
import com.nortevio.tools.SharedPreferenceUtil;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.DxApplication;
import com.dx168.efsmobile.application.DxService;
import com.dx168.efsmobile.chat.ChatHelper;
import com.dx168.efsmobile.config.ChartFragmentConfigHelper;
import com.dx168.efsmobile.home.adapter.FragmentAdapter;
import com.dx168.efsmobile.me.AuthenticationActivity;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.me.gesturelock.CustomLockView;
import com.dx168.efsmobile.me.gesturelock.LockUtil;
import com.dx168.efsmobile.me.gesturelock.SetGestureLockActivity;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.dx168.efsmobile.trade.create.BuyFragment;
import com.dx168.efsmobile.trade.create.SellFragment;
import com.dx168.efsmobile.trade.dialog.BaseTradeDialog;
import com.dx168.efsmobile.trade.dialog.LoginConfirmDialog;
import com.dx168.efsmobile.trade.holding.HoldingFragment;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.trade.order.OrderActivity;
import com.dx168.efsmobile.trade.transfer.TransferFrament;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.widgets.BaseMessageDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TradeMainFragment extends BaseFragment implements BaseTradeDialog.TradeDialogListener {
    private static final String TAG = TradeMainFragment.class.getSimpleName();

    /**
     * Request codes matched in onActivityResult: a successful REQUEST_SINA_PAY selects the holding
     * page, and a successful REQUEST_RESET_GESTURE opens gesture setup.
     */
    public final static int REQUEST_SINA_PAY = 1234;
    public final static int REQUEST_RESET_GESTURE = 1235;
    public final static int REQUEST_SINA_PAY_OUT = 2234;

    /**
     * Bundle key that onSaveInstanceState writes the current pager position under and
     * onViewCreated reads back.
     */
    private static final String STATE_CURRENT_PAGE = "currentPage";

    @InjectView(R.id.tabs)
    TabLayout tabLayout;

    /**
     * Index 2 is the holding page in the order setupViewPager builds, so the screen opens on
     * holdings unless a saved position exists.
     */
    private final int DEFAULT_SELECTED_INDEX = 2;
    private int selectedIndex = DEFAULT_SELECTED_INDEX;
    @InjectView(R.id.vp_trade_main)
    ViewPager tradeViewPager;

    @InjectView(R.id.toolbar_right_text_action)
    TextView toolbarRightTextAction;

    @InjectView(R.id.ll_gestureCotainer)
    LinearLayout gestureLayout;

    @InjectView(R.id.rl_title)
    RelativeLayout titleLayout;

    FragmentAdapter pageViewAdapter;

    private Context context;
    private InputMethodManager imm;

    private LoginConfirmDialog confirmDialog;

    private CustomLockView cl;
    private TextView tvWarn;
    private TextView forgetText;
    private BaseMessageDialog errorDialog;

    /**
     * Stored gesture pattern for the current trade account from LockUtil.getPwd; null means no
     * pattern, and rebuildCustomLock then returns without arming the lock view.
     */
    private int[] mIndexs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChartFragmentConfigHelper.setUpDomain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_main, container, false);
        context = getActivity();
        ButterKnife.inject(this, view);
        // Paired with the unregister in onDestroyView; handlers that touch injected views after
        // ButterKnife.reset are wrapped in try for that reason.
        BusProvider.getInstance().register(this);
        // With four pages a limit of 3 keeps every other page within range of any selected page,
        // so no child fragment is torn down while swiping.
        tradeViewPager.setOffscreenPageLimit(3);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A restored page index replaces the default; if the key is missing, getInt also falls
        // back to DEFAULT_SELECTED_INDEX.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE, DEFAULT_SELECTED_INDEX);
        }

        // The adapter must be attached before the setCurrentItem call below, or the pager would
        // have no pages to select.
        setupViewPager();

        // 设置 tradeViewPager 当前页面
        tradeViewPager.setCurrentItem(selectedIndex);

        if (Util.isShowChat(getActivity())) {
            toolbarRightTextAction.setVisibility(View.VISIBLE);
        } else {
            toolbarRightTextAction.setVisibility(View.GONE);
        }

        cl = (CustomLockView)view.findViewById(R.id.cl);
        tvWarn = (TextView) view.findViewById(R.id.tvWarn);
        forgetText = (TextView) view.findViewById(R.id.tv_forgetPwd);

        // Built once per view and shown by the lock listeners when attempts run out; its button
        // and the forget link both start AuthenticationActivity with REQUEST_RESET_GESTURE, which
        // onActivityResult turns into gesture setup.
        errorDialog = new BaseMessageDialog(context);
        errorDialog.initConfirmButton("忘记手势密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, AuthenticationActivity.class), REQUEST_RESET_GESTURE);
            }
        });
        errorDialog.setMessage("手势密码错误次数过多，您可以通过忘记手势密码来验证身份或十分钟后再试");

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, AuthenticationActivity.class), REQUEST_RESET_GESTURE);
            }
        });
        mIndexs = LockUtil.getPwd(context, UserHelper.getInstance(getActivity()).getUser().getTradeAccount());
        tvWarn.setText("请输入原手势密码");
        rebuildCustomLock();

        // When the shared flag is clear, the overlay and title keep their inflated visibility; the
        // flag is cleared by a successful unlock, a close-gesture event or a token expiry.
        if (UserHelper.needShowGesture) {
            gestureLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.toolbar_right_text_action)
    public void onRightClickAction() {
        ChatHelper.getInstance(getActivity()).goChat();
    }

    /**
     * The titles and fragments lists must keep the same order and length because the adapter pairs
     * them by position; onJumpToBuy relies on buy being 0, and both DEFAULT_SELECTED_INDEX and
     * REQUEST_SINA_PAY rely on holding being 2.
     */
    private void setupViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add("买入");
        titles.add("卖出");
        titles.add("持仓");
        titles.add("转账");

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(new BuyFragment());
        fragments.add(new SellFragment());
        fragments.add(new HoldingFragment());
        fragments.add(new TransferFrament());

        // Every page starts flagged as not shown; the page listener below then flags only the
        // selected one.
        for (Fragment fragment : fragments) {
            ((BaseFragment) fragment).setIsVPFragmentShow(false);
        }

        pageViewAdapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
        tradeViewPager.setAdapter(pageViewAdapter);
        tabLayout.setupWithViewPager(tradeViewPager);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The listener captures the same fragment instances the adapter holds, so exactly one page
        // is flagged shown per selection, and the keyboard is hidden so an input left on the
        // previous page doesn't keep it open.
        tradeViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                for (int i = 0; i < fragments.size(); i++) {
                    if (i == position) {
                        ((BaseFragment) fragments.get(i)).setIsVPFragmentShow(true);
                    } else {
                        ((BaseFragment) fragments.get(i)).setIsVPFragmentShow(false);
                    }
                }
                imm.hideSoftInputFromWindow(tradeViewPager.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chat red dot is refreshed only when the chat action is enabled, matching the
        // visibility chosen in onViewCreated.
        if(Util.isShowChat(getActivity().getApplicationContext())) {
            RedDotHelper.update(toolbarRightTextAction, RedDotHelper.Type.CHAT_MESSAGE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Called by LoginConfirmDialog through the listener set in onTokenExpired. When jump is true
     * it opens TradeLoginActivity, clearing activities above an existing instance, and sets
     * JumpToLoginFragment so later token-expiry events skip the dialog while that flag stays set.
     */
    @Override
    public final void onTradeOk(boolean jump) {
        // 强制用户再次登录交易账户
        if (jump) {
            Intent intent = new Intent(context, TradeLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            DxApplication.JumpToLoginFragment = true;
        }
    }

    @Subscribe
    public void onTokenExpired(Event.TokenExpireEvent event) {
        // The dialog is considered only after onCreateView has set context, and only when the
        // application allows a dialog and no jump to login is pending.
        if (context != null) {
            if (DxApplication.isShouldShowDialog() && !DxApplication.JumpToLoginFragment) {
                if (DxApplication.forceShowDialog) {
                    DxApplication.forceShowDialog = false;
                }

                // alreadyShowDialog is set before showing and cleared by the dismiss listener, so
                // it tracks whether the login dialog is up.
                DxApplication.alreadyShowDialog = true;
                // The dialog is created lazily once and then reused, so its listener and dismiss
                // callback are attached only once.
                if (confirmDialog == null) {
                    confirmDialog = new LoginConfirmDialog(context);
                    confirmDialog.setTradeDialogListener(this);
                    confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //登录dialog不再显示即alreadyShowDialog=false;
                            DxApplication.alreadyShowDialog = false;
                        }
                    });
                }
                // The isShowing check keeps repeated expiry events from stacking the same dialog;
                // any exception from show is logged and ignored.
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    try {
                        Log.d("jwjTest", " confirmDialog.show()");
                        confirmDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // The overlay is hidden and the title bar shown again on every token expiry, even when no
        // dialog was shown. The try covers views already released by ButterKnife.reset.
        try {
            // Runs even when context is null or no dialog was shown.
            UserHelper.needShowGesture = false;
            gestureLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onJumpToBuy(OrderActivity.HistoryToBuyEvent event) {
        try {
            // Page 0 is the buy page; any exception, such as from a released view, is swallowed.
            tradeViewPager.setCurrentItem(0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Re-reads the pattern and returns without touching the view when none is stored or its status
     * is off. Otherwise, if LockUtil.canSetLock allows input, it arms the view with the pattern
     * and the saved error count; if not, it disables touch and shows the minutes left in the
     * cooldown.
     */
    private void rebuildCustomLock() {
        mIndexs = LockUtil.getPwd(context, UserHelper.getInstance(getActivity()).getUser().getTradeAccount());
        if (mIndexs == null || !LockUtil.getPwdStatus(context, UserHelper.getInstance(getActivity()).getUser().getTradeAccount())) {
            return;
        }
        try {
            if (LockUtil.canSetLock(context, UserHelper.getInstance(getActivity()).getUser().getTradeAccount())) {
                cl.setmIndexs(mIndexs);
                cl.setShow(false);
                cl.isTouch(true);
                cl.setErrorTimes(LockUtil.getErrorTimes(context, UserHelper.getInstance(getActivity()).getUser().getTradeAccount()));
                cl.setStatus(1);
                tvWarn.setText("请输入原手势密码");
                tvWarn.setTextColor(getResources().getColor(R.color.dx_white_color));
                cl.setOnCompleteListener(new CustomLockView.OnCompleteListener() {

                    @Override
                    public void onComplete(int[] savedPassword) {
                        UserHelper.needShowGesture = false;
                        gestureLayout.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                        tvWarn.setText("请输入原手势密码");
                        tvWarn.setTextColor(getResources().getColor(R.color.dx_white_color));
                        cl.setmIndexs(mIndexs);
                        cl.setErrorTimes(5);
                        cl.setStatus(1);
                        LockUtil.initConfig(context, UserHelper.getInstance(context).getUser().getTradeAccount());
                    }

                    @Override
                    public void onError() {
                        // A count above zero is persisted so a later rebuild restores it. At zero
                        // the stored count goes back to 5 for use after the cooldown, the current
                        // time is saved as the cooldown start, touch is disabled, and errorDialog
                        // offers the reset path.
                        if (cl.getErrorTimes() > 0) {
                            tvWarn.setText("密码错误，还可以再输入" + cl.getErrorTimes() + "次");
                            LockUtil.saveErrorTimes(context, UserHelper.getInstance(context).getUser().getTradeAccount(), cl.getErrorTimes());
                        } else {
                            tvWarn.setText("多次输入错误，请10分钟后重试");
                            LockUtil.saveErrorTimes(context, UserHelper.getInstance(context).getUser().getTradeAccount(), 5);
                            LockUtil.saveCooldown(context, UserHelper.getInstance(context).getUser().getTradeAccount(), System.currentTimeMillis());
                            cl.isTouch(false);
                            errorDialog.show();

                        }
                    }

                    @Override
                    public void onTooLess() {
                        // A pattern that is too short is handled exactly like a wrong one, using
                        // the same attempt count.
                        if (cl.getErrorTimes() > 0) {
                            tvWarn.setText("密码错误，还可以再输入" + cl.getErrorTimes() + "次");
                            LockUtil.saveErrorTimes(context, UserHelper.getInstance(context).getUser().getTradeAccount(), cl.getErrorTimes());
                        } else {
                            tvWarn.setText("多次输入错误，请10分钟后重试");
                            LockUtil.saveErrorTimes(context, UserHelper.getInstance(context).getUser().getTradeAccount(), 5);
                            LockUtil.saveCooldown(context, UserHelper.getInstance(context).getUser().getTradeAccount(), System.currentTimeMillis());
                            cl.isTouch(false);
                            errorDialog.show();
                        }
                    }

                });
            } else {
                // While canSetLock refuses, input stays disabled and the text shows the rounded-up
                // minutes from getRemainTime.
                cl.isTouch(false);
                tvWarn.setText("多次输入错误，请" + getRemainTime() + "分钟后重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe
    public void onSetGesture(Event.SetGestureEvent event) {
        try {
            // Rebuilding arms the lock view with a newly set pattern without changing overlay
            // visibility.
            rebuildCustomLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onShowGesture(Event.ShowGestureEvent event) {
        try {
            // The rebuild runs first so the overlay shows the current account's pattern and
            // attempt count.
            rebuildCustomLock();
            gestureLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onCloseGesture(Event.CloseGestureEvent event) {
        try {
            // Clearing the shared flag keeps onViewCreated from showing the overlay again when the
            // view is recreated.
            UserHelper.needShowGesture = false;
            gestureLayout.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onAccountLogin(Event.LoginEvent event) {
        // The rebuild refreshes mIndexs for the newly logged-in account before the check below,
        // which repeats rebuildCustomLock's early-return test: the overlay is shown only when a
        // pattern exists and its status is on.
        rebuildCustomLock();
        try {
            if ((mIndexs == null) || !LockUtil.getPwdStatus(context, UserHelper.getInstance(getActivity()).getUser().getTradeAccount())) {
                gestureLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                gestureLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated so recreation returns to the same tab.
        outState.putInt(STATE_CURRENT_PAGE, tradeViewPager.getCurrentItem());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible posts a LOAD_LAST_BID operation event on the bus.
            BusProvider.getInstance().post(new DxService.OperationTypeEvent(DxService.OperationType.LOAD_LAST_BID.getId()));
        }
        // onHiddenChanged can arrive before setupViewPager has built the adapter or after detach,
        // so both are checked; only the current child page gets the visibility hint.
        if (isAdded() && pageViewAdapter != null) {
            pageViewAdapter.getItem(tradeViewPager.getCurrentItem()).setUserVisibleHint(!hidden);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SINA_PAY:
                if (resultCode == Activity.RESULT_OK) {
                    // Index 2 is the holding page.
                    tradeViewPager.setCurrentItem(2);
                }
                break;
            case REQUEST_RESET_GESTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(context, SetGestureLockActivity.class);
                    // The "forget" bootFlag is passed to SetGestureLockActivity after identity is
                    // confirmed.
                    intent.putExtra("bootFlag", "forget");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Returns the whole minutes left in a 10-minute cooldown, counted from the time stored under
     * "setGestureCooldown" plus the account. For example, 3.5 minutes elapsed leaves 390000 ms,
     * which is 6.5 minutes and rounds up to 7.
     */
    private int getRemainTime() {
        Double result = 0.0;
        Long saveTime = SharedPreferenceUtil.getSharedPreference(context).getLong("setGestureCooldown" + UserHelper.getInstance(context).getUser().getTradeAccount(), 0L);
        Long nowTime = System.currentTimeMillis();
        Long dif = nowTime - saveTime;
        dif = (10 * 60 * 1000L) - dif;
        result = (double) dif / (60 * 1000);
        Log.d("jwjTest", "getRemainTime: " + result);
        // An expired cooldown, or a missing key read as 0L, gives a zero or negative result, which
        // is shown as 1 minute instead.
        if (result <= 0.0) {
            result = 1.0;
        }
        return ((Double)Math.ceil(result)).intValue() ;
    }

}
