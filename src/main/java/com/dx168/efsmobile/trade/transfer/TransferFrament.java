/*
 * Hosts four child screens (transfer in, transfer out, transfer record, cash record) in one
 * container, switched by tab buttons, and fetches the user's bank info and bank id from the trade
 * API. Load progress is broadcast on the event bus as BankInfoEvent codes 0, 1 and 2 for loading,
 * success and error. A global layout listener watches for the soft keyboard and, on the
 * transfer-in tab, shows a row of quick-amount buttons above it; a tapped amount is pushed into
 * the current child. Lifecycle callbacks, bus events and network results all read and reset the
 * same cached bankInfo/bankId pair, openFlag and selectedIndex, and the bus registration made in
 * onViewCreated is undone in onDestroyView.
 */
package com.dx168.efsmobile.trade.transfer;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.tools.BusProvider;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.Event;
import com.dx168.efsmobile.trade.util.DisplayUtil;
import com.dx168.efsmobile.trade.widget.TradeProgressWidget;
import com.dx168.efsmobile.utils.Util;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.efsmobile.widgets.FragmentSwitcher;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.BankId;
import com.dx168.trade.model.BankInfo;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.MarketStatusType;
import com.easemob.util.DensityUtil;
import com.github.stephanenicolas.loglifecycle.LogLifeCycle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

@LogLifeCycle
public class TransferFrament extends BaseFragment {
    private static final String TAG = "TransferFrament";
    /**
     * Each index is also the child's position in the switcher. It must match the order used in
     * initFragmentSwitcher, because setTabSelected passes it straight to switchToFragment and
     * getFragment looks children up by selectedIndex.
     */
    private static final int INDEX_TRANSFER_IN = 0;
    private static final int INDEX_TRANSFER_OUT = 1;
    private static final int INDEX_TRANSFER_RECORD = 2;
    private static final int INDEX_CASH_RECORD = 3;
    @InjectView(R.id.btn_transfer_in) TextView transferInView;
    @InjectView(R.id.btn_transfer_out) TextView transferOutView;
    @InjectView(R.id.btn_record) TextView transferRecordView;
    @InjectView(R.id.btn_cash_record) TextView cashRecordView;

    //快捷转账数值选择列表
    @InjectView(R.id.software_above_layout) LinearLayout softwareAboveLayout;
    /**
     * Labels and click values for the three amount buttons come from onTransferGetBankInfoEvent,
     * so they can differ from what the field names suggest.
     */
    @InjectView(R.id.software_number_max) TextView softwareNumberMax;
    @InjectView(R.id.software_number_five_thousand) TextView softwareNumberFiveThousand;
    @InjectView(R.id.software_number_two_thousand) TextView softwareNumberTwoThousand;
    @InjectView(R.id.software_btn_sure) TextView softwareBtnSure;

    @InjectView(R.id.line_cash_record) View cashRecordLine;
    @InjectView(R.id.fl_transfer_content) FrameLayout flTransferContent;
    @InjectView(R.id.progress_widget) TradeProgressWidget progressWidget;

    /**
     * Posted by loadData with type 0 when a fetch starts, by loadSuccess with 1 and by loadError
     * with 2.
     */
    public static class BankInfoEvent{
        public int type ;

        public BankInfoEvent(int type) {
            this.type = type;
        }
    }
    /**
     * Cover that initMarketStatus shows whenever the market is not open.
     */
    @InjectView(R.id.stub_cover)
    ViewStub stubView;

    private View view;
    private FragmentSwitcher switcher;
    private int selectedIndex = 0;
    private BankId bankId;
    private BankInfo bankInfo;
    private Subscription subscription;
    private AnimationDrawable animationDrawable;

    /**
     * Allows a single automatic redirect to the open-account page. It is cleared after
     * redirecting, so later failures fall through to loadError, and set again each time the
     * fragment becomes visible while connected.
     */
    private boolean openFlag = true;

    private InputMethodManager imm;
    /**
     * Last keyboard height difference handled by the layout listener. It is only updated while
     * transfer_max_value is set.
     */
    private int lastDiff = 0;

    //快捷转账的值，
    private float quickValue = 0;
    /**
     * -1 means no maximum has been given. While it is -1 the keyboard listener does nothing, so
     * the quick row is never shown. Otherwise it is the amount sent by the max button.
     */
    private float transfer_max_value = -1;

    public void setTransfer_max_value(float transfer_max_value) {
        this.transfer_max_value = transfer_max_value;
    }

    /**
     * Set true by loadError and false when loadData starts a network fetch; a successful fetch
     * leaves it false.
     */
    private boolean isErrorStatus;

    public boolean isErrorStatus() {
        return isErrorStatus;
    }

    public BankInfo getBankInfo() {
        return bankInfo;
    }

    public BankId getBankId() {
        return bankId;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and imm must be ready before setTabSelected runs. setTabSelected also needs the
        // switcher, because it first calls setChildFragmentScrollable. The cash-record tab and its
        // divider are hidden, so users can reach only three tabs.
        view = inflater.inflate(R.layout.fragment_transfer, container, false);
        ButterKnife.inject(this, view);
        imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        initFragmentSwitcher();
        setTabSelected(INDEX_TRANSFER_IN);
        cashRecordView.setVisibility(View.GONE);
        cashRecordLine.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is fetched only when the fragment is visible. Without a trade connection the
        // progress state is shown instead, and onTradeServeStatusChangedEvent loads once the
        // connection returns.
        if (getUserVisibleHint()) {
            if (TradeHelper.isConnected()) {
                loadData();
            } else {
                progressWidget.showProgress();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, when progressWidget is still null, hence the
        // isAdded guard. While disconnected, progress is shown whether or not the fragment is
        // visible.
        if (isAdded()) {
            if (TradeHelper.isConnected()) {
                if (isVisibleToUser) {
                    openFlag = true;
                    loadData();
                }
            } else {
                progressWidget.showProgress();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering from the bus here stops subscribers from touching views that
        // ButterKnife.reset has just nulled. Unsubscribing drops a fetch still in flight.
        ButterKnife.reset(this);
        BusProvider.getInstance().unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView. The stored market status is applied at
        // once, and later changes arrive through onMarketStatusChangedEvent.
        BusProvider.getInstance().register(this);
        initProgressWidget();
        initSoftwareAboveLayout();
        initMarketStatus(TradeHelper.getMarketStatus(getActivity()));
    }

    private void initProgressWidget() {
        // Starts the loading animation. The refresh button shows progress again and retries
        // loadData.
        animationDrawable = (AnimationDrawable) ((ImageView)progressWidget.findViewById(R.id.iv_progress)).getBackground();
        animationDrawable.start();
        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressWidget.showProgress();
                loadData();
            }
        });
    }

    @OnClick({R.id.btn_transfer_in, R.id.btn_transfer_out, R.id.btn_record, R.id.btn_cash_record})
    public void onTransferTabClick(View view) {
        switch (view.getId()) {
            case R.id.btn_transfer_in:
                setTabSelected(INDEX_TRANSFER_IN);
                break;
            case R.id.btn_transfer_out:
                setTabSelected(INDEX_TRANSFER_OUT);
                break;
            case R.id.btn_record:
                setTabSelected(INDEX_TRANSFER_RECORD);
                break;
            case R.id.btn_cash_record:
                setTabSelected(INDEX_CASH_RECORD);
                break;
        }
    }

    /**
     * A null status is treated like a closed market, so the cover is shown.
     */
    private void initMarketStatus(MarketStatus status) {
        if (status != null && status.status == MarketStatusType.STATUS_OPEN) {
            if (stubView != null) {
                stubView.setVisibility(View.GONE);
            }
        } else {
            if (stubView != null) {
                stubView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onMarketStatusChangedEvent(Event.TradeMarketStatusChanged event) {
        initMarketStatus(event.status);
    }

    private void initFragmentSwitcher() {
        switcher = new FragmentSwitcher(getChildFragmentManager(), R.id.fl_transfer_content);
        switcher.addFragment(new TransferInFragment(), "TransferInFragment");
        switcher.addFragment(new TransferOutFragment(), "TransferOutFragment");
        switcher.addFragment(new TransferRecordFragment(), "TransferRecordFragment");
        switcher.addFragment(new CashRecordFragment(), "CashRecordFragment");
    }

    /**
     * The scrollable flag is cleared on the child that was current before the switch, because
     * selectedIndex changes only afterwards. Hiding the keyboard also makes the layout listener
     * hide the quick row.
     */
    public void setTabSelected(int index) {
        setChildFragmentScrollable(false);
        selectedIndex = index;
        transferInView.setSelected(index == INDEX_TRANSFER_IN);
        transferOutView.setSelected(index == INDEX_TRANSFER_OUT);
        transferRecordView.setSelected(index == INDEX_TRANSFER_RECORD);
        cashRecordView.setSelected(index == INDEX_CASH_RECORD);

        imm.hideSoftInputFromWindow(transferInView.getWindowToken(), 0);
        switcher.switchToFragment(index);
    }

    public void initSoftwareAboveLayout() {
        // The listener stays on the root view for the fragment's view lifetime and fires on every
        // layout pass.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.d(TAG, "onGlobalLayout");
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);
                        int screenHeight = view.getRootView().getHeight();

                        // Height hidden below the visible frame. For example, a root height of
                        // 1920 with a visible bottom of 1100 gives 820, which is over 1920/3 =
                        // 640, so the keyboard counts as shown. A visible bottom of 1920 gives 0,
                        // so it counts as hidden.
                        int heightDifference = screenHeight - r.bottom;
                        // Layout passes with no change in keyboard height are ignored, so the row
                        // is not repositioned each time.
                        if (lastDiff == heightDifference) {
                            return;
                        }

                        if(transfer_max_value != -1) {
                            // soft keyboard is considered shown when it covers more than a third of the screen
                            boolean visible = heightDifference > screenHeight / 3;
                            if (visible) {
                                setChildFragmentScrollable(true);
                                if (selectedIndex == INDEX_TRANSFER_IN) {
                                    showSoftwareTopLayout(heightDifference);
                                }
                            } else {
                                // softwareAboveLayout is null once ButterKnife.reset has run in
                                // onDestroyView.
                                if (softwareAboveLayout != null) {
                                    setChildFragmentScrollable(false);
                                    softwareAboveLayout.setVisibility(View.GONE);
                                }
                            }
                            lastDiff = heightDifference;
                        }
                    }
                });
    }

    private void showSoftwareTopLayout(int heightDifference) {
        // The bottom margin places the row on top of the keyboard. The navigation bar height is
        // subtracted only on devices without hardware keys, and inside MainActivity a further 51dp
        // is taken off. Example: a difference of 820, navigation bar 96, and 51dp at density 3 =
        // 153 gives 820 - 153 - 96 = 571. In any other activity type the margin keeps its previous
        // value.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) softwareAboveLayout.getLayoutParams();

        boolean has_EntityKey = DisplayUtil.checkDeviceHasEntityKey(getActivity());
        int naviHeight;
        if(has_EntityKey){
            naviHeight = 0;
        }else {
            naviHeight = DisplayUtil.getNavigationBarHeight(getActivity());
        }

        Activity activity = getActivity();
        if(activity instanceof MainActivity){
            layoutParams.bottomMargin = heightDifference - DensityUtil.dip2px(getActivity(), 51) - naviHeight;
        }else if(activity instanceof TransferActivity){
            layoutParams.bottomMargin = heightDifference - naviHeight;
        }

        softwareAboveLayout.setLayoutParams(layoutParams);


        softwareAboveLayout.setVisibility(View.VISIBLE);
    }

    void loadData() {
        // Cancels any earlier fetch so two responses cannot race to set the cache.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // When both values are cached, the content is shown with no request and no BankInfoEvent
        // is posted.
        if (bankInfo != null && bankId != null) {
            progressWidget.showContent();
        } else {
            isErrorStatus = false;
            BusProvider.getInstance().post(new BankInfoEvent(0));
            Util.getOpenAccountStatus(getActivity(), TradeHelper.getLoginAccount(getActivity()));
            // Waits for both requests and hands on a two-element list: element 0 is the bank-info
            // result and element 1 is the bank-id list result.
            Observable<List<Result>> bankObservable = Observable.zip(TradeApi.getBankInfos(), TradeApi.getBankIds(), new Func2<Result<BankInfo>, Result<List<BankId>>, List<Result>>() {
                @Override
                public List<Result> call(Result<BankInfo> bankInfoListResult, Result<List<BankId>> bankIdListResult) {
                    List<Result> list = new ArrayList<>();
                    list.add(bankInfoListResult);
                    list.add(bankIdListResult);
                    return list;
                }
            });
            subscription = bankObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DXTradeSubscriber<List<Result>>(getActivity()) {
                        @Override
                        public void onNext(List<Result> list) {
                            // Success requires both results to succeed, non-null info, a non-empty
                            // id list, a non-empty card number and currenNode of at least 3; only
                            // the first bank id is kept. On the first failure the open-account
                            // page opens without calling loadError, so no BankInfoEvent(2) is
                            // posted; after that, failures call loadError.
                            if (list != null && list.size() == 2 && list.get(0).isSuccess() && list.get(1).isSuccess()
                                    && list.get(0).data != null && !((List<BankId>) list.get(1).data).isEmpty()
                                    && !TextUtils.isEmpty(((BankInfo) list.get(0).data).bankcardNumber)
                                    && Integer.parseInt(((BankInfo) list.get(0).data).currenNode) >= 3) {
                                loadSuccess(((BankInfo) list.get(0).data), ((List<BankId>) list.get(1).data).get(0));
                            } else if (openFlag) {
                                openFlag = false;
                                getActivity().startActivity(WebViewActivity.buildOpenAccountIntent(getContext()));
                            } else {
                                loadError();
                            }
                        }

                        @Override
                        public void onError(TradeException e) {
                            super.onError(e);
                            // A NO_BIND_BANK error opens the open-account page once. Other errors
                            // show their message, except an expired token. loadError runs in every
                            // case, including after the redirect.
                            if (e.errorCode == ErrorCode.NO_BIND_BANK && openFlag) {
                                openFlag = false;
                                getActivity().startActivity(WebViewActivity.buildOpenAccountIntent(getContext()));
                            } else {
                                if(e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                                    Toast.makeText(getActivity(), e.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            loadError();
                        }
                    });
        }
    }

    /**
     * 转账额度信息回调
     *
     * @param event
     */
    @Subscribe
    public void onTransferGetBankInfoEvent(Event.TransferGetBankInfoEvent event) {
        // Uses the given amounts only when all three are non-zero. Otherwise a zero max becomes
        // 50000, and the two smaller buttons are tiered by max: above 10000 up to 20000 gives
        // 10000/5000, up to 10000 gives 5000/2000, and anything larger gives 20000/10000. Example:
        // max 15000 gives 10000 and 5000. In this branch the max label keeps its old text.
        if (event.max != 0 && event.second != 0 && event.third != 0) {
            softwareNumberMax.setText("" + event.max);
            softwareNumberFiveThousand.setText("" + event.second);
            softwareNumberTwoThousand.setText("" + event.third);

            TRANSFER_VALUE_FIVE_THOUSAND = event.second;
            TRANSFER_VALUE_TWO_THOUSAND = event.third;
        } else {
            Log.d(TAG, "TransferGetBankInfoEvent >>> with empty attr");
            if (event.max == 0) {
                event.max = 50000;
            }

            if (event.max <= 20000 && event.max > 10000) {
                softwareNumberFiveThousand.setText("" + 10000);
                softwareNumberTwoThousand.setText("" + 5000);

                TRANSFER_VALUE_FIVE_THOUSAND = 10000;
                TRANSFER_VALUE_TWO_THOUSAND  = 5000;
            } else if (event.max <= 10000) {
                softwareNumberFiveThousand.setText("" + 5000);
                softwareNumberTwoThousand.setText("" + 2000);

                TRANSFER_VALUE_FIVE_THOUSAND = 5000;
                TRANSFER_VALUE_TWO_THOUSAND  = 2000;

            } else {
                softwareNumberFiveThousand.setText("" + 20000);
                softwareNumberTwoThousand.setText("" + 10000);

                TRANSFER_VALUE_FIVE_THOUSAND = 20000;
                TRANSFER_VALUE_TWO_THOUSAND  = 10000;
            }
        }
    }

    /**
     * 交易帐号登录回调
     *
     * @param event
     */
    @Subscribe
    public void onTradeLoginEvent(Event.TradeLoginEvent event) {
        // Clearing the cache makes loadData fetch for the newly logged-in account instead of
        // reusing the previous one's data.
        if (event.loginSuccess) {
            bankInfo = null;
            bankId = null;
            loadData();
        }

    }

    /**
     * 转出成功
     *
     * @param event
     */
    @Subscribe
    public void onTransferOutSuccess(Event.TransferOutSuccessEvent event) {
        // After a successful transfer out, the record tab is shown.
        setTabSelected(INDEX_TRANSFER_RECORD);
    }

    /**
     * 交易后台服务状态改变回调
     *
     * @param event
     */
    @Subscribe
    public void onTradeServeStatusChangedEvent(Event.TradeServeStatusChanged event) {
        // Acts only while resumed and visible. A restored connection clears the cache and forces a
        // fresh fetch, and a lost connection shows progress.
        if (isResumed()) {
            if (progressWidget != null) {
                progressWidget.notifyUpdateProgressText();
            }
            if (getUserVisibleHint()) {
                if (progressWidget != null) {
                    if (event.isConnected) {
                        bankId = null;
                        bankInfo = null;
                        loadData();
                    } else {
                        progressWidget.showProgress();
                    }
                }
            }
        }
    }

    /**
     * Caching both values lets later loadData calls skip the network.
     */
    private void loadSuccess(BankInfo info, BankId bankId) {
        progressWidget.showContent();
        this.bankId = bankId;
        bankInfo = info;
        BusProvider.getInstance().post(new BankInfoEvent(1));
    }

    /**
     * Clearing the cache makes the next loadData fetch again.
     */
    private void loadError() {
        isErrorStatus = true;
        progressWidget.showContent();
        bankId = null;
        bankInfo = null;
        BusProvider.getInstance().post(new BankInfoEvent(2));
    }

    //快捷转账数值选择列表
    private static int TRANSFER_VALUE_FIVE_THOUSAND = 20000;
    /**
     * Both amounts are static, so values set through one instance apply to every instance. They
     * start at 20000 and 10000 until an event replaces them.
     */
    private static int TRANSFER_VALUE_TWO_THOUSAND = 10000;

    @OnClick({R.id.software_number_max, R.id.software_number_five_thousand, R.id.software_number_two_thousand, R.id.software_btn_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.software_number_max:
                quickValue = transfer_max_value;
                changeTransferValue();
                break;
            case R.id.software_number_five_thousand:
                quickValue = TRANSFER_VALUE_FIVE_THOUSAND;
                changeTransferValue();
                break;
            case R.id.software_number_two_thousand:
                quickValue = TRANSFER_VALUE_TWO_THOUSAND;
                changeTransferValue();
                break;
            case R.id.software_btn_sure:
                imm.hideSoftInputFromWindow(transferInView.getWindowToken(), 0);
                break;

        }
    }

    private void changeTransferValue() {
        // Only the transfer-in and transfer-out children receive the amount; on a record tab
        // nothing happens.
        Fragment fragment = switcher.getFragment(selectedIndex);
        if(fragment instanceof TransferInFragment){
            TransferInFragment transferInfragment = (TransferInFragment) fragment;
            transferInfragment.onTransferNumber(quickValue);
        }else if(fragment instanceof TransferOutFragment) {
            TransferOutFragment transferOutfragment = (TransferOutFragment) fragment;
            transferOutfragment.onTransferNumber(quickValue);
        }
    }

    private void setChildFragmentScrollable(boolean isScrollable){
        // Uses the same in/out dispatch as changeTransferValue. It is turned on while the keyboard
        // is shown and off when it hides or the tab changes.
        Fragment fragment = switcher.getFragment(selectedIndex);
        if(fragment instanceof TransferInFragment){
            TransferInFragment transferInfragment = (TransferInFragment) fragment;
            transferInfragment.setScrollable(isScrollable);
        }else if(fragment instanceof TransferOutFragment) {
            TransferOutFragment transferOutfragment = (TransferOutFragment) fragment;
            transferOutfragment.setScrollable(isScrollable);
        }
    }

    /**
     * Quick amounts are passed as float, matching quickValue and transfer_max_value.
     */
    public interface TransferNumberListener{
        void onTransferNumber(float value);
    }
}
