/*
 * Shows a trading account's holdings page: the list of held orders, the account's funds and risk
 * rate, and entry points to transfers, buying, selling and order lists. A TradeAccountStrategy
 * delivers holdings and fund data through two listeners. loadData clears two success flags and
 * subscribes, and the progress widget switches to content only after both results have arrived.
 * Loading follows visibility and connection: onResume, setUserVisibleHint and bus events for
 * server status or order changes trigger it, while hiding the page or pausing unsubscribes. Market
 * status comes from TradeHelper and the bus, and a cover inflated from a ViewStub blocks transfer,
 * buy and sell while the market is not open.
 */
package com.dx168.efsmobile.trade.holding;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.nortevio.tools.BusProvider;
import com.nortevio.tools.UserHelper;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.trade.Event;
import com.dx168.efsmobile.trade.create.CreateOrderActivity;
import com.dx168.efsmobile.trade.create.CreateSpecialOrderActivity;
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.efsmobile.trade.order.OrderActivity;
import com.dx168.efsmobile.trade.setting.ProfitLossSettingActivity;
import com.dx168.efsmobile.trade.transfer.TransferActivity;
import com.dx168.efsmobile.trade.view.FullyLinearLayoutManager;
import com.dx168.efsmobile.trade.widget.TradeProgressWidget;
import com.dx168.efsmobile.widgets.NestedLinearLayoutManager;
import com.dx168.efsmobile.widgets.NestedRecyclerScrollView;
import com.dx168.efsmobile.widgets.NestedRecyclerView;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Fund;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.MarketStatus;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.MarketStatusType;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The adapter reports per-row actions through OnHoldingListener, and they are handled by
 * onSetProfitLoss and onCloseBid at the end of the class.
 */
public class HoldingFragment extends BaseFragment implements HoldingRecycleAdapter.OnHoldingListener{
    private static final String TAG = "HoldingFragment";
    @InjectView(R.id.recycler_view)
    RecyclerView recyclerView;

    @InjectView(R.id.progress_widget)
    TradeProgressWidget progressWidget;

    @InjectView(R.id.scroll_view)
    NestedRecyclerScrollView scrollView;

    @InjectView(R.id.stub_cover)
    ViewStub stubView;

    @InjectView(R.id.ll_commit_delegate_nav_container)
    LinearLayout navContainerView;

    @InjectView(R.id.tv_tip)
    TextView tipView;

    @InjectView(R.id.tv_total_money)
    TextView totalMoneyView;

    @InjectView(R.id.tv_holding_profit_loss_value)
    TextView holdProfitLossView;

    @InjectView(R.id.tv_holding_enable_glod_value)
    TextView holdEnableGoldView;

    @InjectView(R.id.ll_risk_rate_container)
    LinearLayout riskRateLayout;

    @InjectView(R.id.tv_risk_rate)
    TextView riskRate;

    @InjectView(R.id.tv_risk_rateLabel)
    TextView riskLabel;

    @InjectView(R.id.tv_transfer_funds)
    TextView transferFunds;

    @InjectView(R.id.ll_has_holding_order_container)
    LinearLayout hasHoldingOrderContainerView;

    @InjectView(R.id.ll_trade_no_hoding_container)
    LinearLayout noHasHoldingOrderContainerView;

    @InjectView(R.id.tv_trade_total_cost)
    TextView totalCostView;

    private HoldingRecycleAdapter adapter;
    private AnimationDrawable animationDrawable;//加载进度动画
    /**
     * Set by the fund and holdings success callbacks and cleared together in loadData. showContent
     * needs both to be true, so a reload leaves the progress state only when both halves succeed.
     */
    private boolean fundFlag = false;
    private boolean holdingOrderFlag = false;

    /**
     * Null until initMarketStatus runs. displayMarketStatusView treats null the same as a market
     * that is not open.
     */
    private MarketStatus marketStatus = null;
    private TradeAccountStrategy tradeAccountStrategy;

    /**
     * Each dialog is built on its first click and reused on later clicks.
     */
    private AlertDialog lossDialog;
    private AlertDialog riskDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holding, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so bus handlers run only while a view
        // exists and can safely touch view fields.
        BusProvider.getInstance().register(this);
        // The listeners installed here use adapter, which is assigned just below. loadData does
        // nothing while the strategy is null, so an early visibility change cannot make callbacks
        // reach a null adapter.
        initTradeAccountStrategy();
        new FullyLinearLayoutManager(getActivity());
        adapter = new HoldingRecycleAdapter(getActivity());
        adapter.setOnHoldingListener(this);
        // The recycler view is cast to NestedRecyclerView for its layout manager, so the layout
        // must declare that type at recycler_view, or this throws ClassCastException.
        recyclerView.setLayoutManager(new NestedLinearLayoutManager(getActivity(), (NestedRecyclerView) recyclerView));
        recyclerView.setAdapter(adapter);
        initProgressWidget();
        // Applies the current status at once, which also inflates the closed-market cover before
        // any click can need it.
        initMarketStatus(TradeHelper.getMarketStatus(getActivity()));
    }

    private void initTradeAccountStrategy() {
        tradeAccountStrategy = new TradeAccountStrategy(getActivity());
        tradeAccountStrategy.setTradeHoldInfoListener(new TradeAccountStrategy.TradeHoldingOrderListener() {
            // Later pushes only refresh the rows and the total cost. Which of the empty and
            // non-empty containers shows is decided in onSuccess alone.
            @Override
            public void onChanged(List<HoldingOrder> listResult) {
                adapter.setData(listResult);
                totalCostView.setText("(总成本" + adapter.getTotalCost() + "元)");
            }

            @Override
            public void onSuccess(List<HoldingOrder> listResult) {
                holdingOrderFlag = true;
                adapter.setData(listResult);
                // Must follow setData, because it reads the adapter's item count.
                initHoldingOrderingListVisible();
                totalCostView.setText("(总成本" + adapter.getTotalCost() + "元)");
                showContent();
            }

            @Override
            public void onError(ErrorCode errorCode, String msg) {
                // Holdings and fund failures both go through showError, which checks whether any
                // rows are already listed.
                showError();
            }
        });

        tradeAccountStrategy.setTradeAccountListener(new TradeAccountStrategy.TradeAccountListener() {
            @Override
            public void onChanged(Fund fundResult) {
                initAccMoney(fundResult);
            }

            @Override
            public void onError(ErrorCode errorCode, String msg) {
                showError();
            }

            @Override
            public void onSuccess(Fund fundResult) {
                fundFlag = true;
                // Each fund success re-reads the market status, refreshing the stored value and
                // resetting the cover.
                initMarketStatus(TradeHelper.getMarketStatus(getActivity()));
                initAccMoney(fundResult);
                showContent();
            }
        });
    }

    private void loadData() {
        if (tradeAccountStrategy != null) {
            // Both flags drop before subscribing, so progress stays up until fresh fund and
            // holdings results have both come back.
            fundFlag = false;
            holdingOrderFlag = false;
            tradeAccountStrategy.subscribeData();
        }
    }

    private void initProgressWidget() {
        ImageView progressImage = (ImageView) progressWidget.findViewById(R.id.iv_progress);
        // The progress image's background must be an AnimationDrawable, or this cast fails.
        animationDrawable = (AnimationDrawable) progressImage.getBackground();
        animationDrawable.start();

        // The refresh button shown in the error state puts the widget back into progress and
        // reloads.
        progressWidget.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressWidget.showProgress();
                loadData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Inside a pager, onResume also reaches pages that are not shown, so only the visible one
        // loads. Without a connection the page stays on progress, and
        // onTradeServeStatusChangedEvent loads it once the server reports connected.
        if (getUserVisibleHint()) {
            if (TradeHelper.isConnected()) {
                loadData();
            } else {
                progressWidget.showProgress();
            }
        }
    }

    @OnClick(R.id.rl_profitLossContainer)
    public void onLossContainerClick() {
        if (lossDialog == null) {
            lossDialog = new AlertDialog.Builder(getActivity())
                .setTitle("持仓盈亏根据行情波动实时计算")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lossDialog.dismiss();
                    }
                })
                .create();
        }
        lossDialog.show();
    }

    @OnClick(R.id.ll_riskRateContainer)
    public void onRiskContainerClick() {
        if (riskDialog == null) {
            riskDialog = new AlertDialog.Builder(getActivity())
                .setTitle("风险率 = 负债总额/资产总值")
                .setMessage("及时补足资金降低风险率，以防强平损失")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        riskDialog.dismiss();
                    }
                })
                .create();
        }
        riskDialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d(TAG, "===setUserVisibleHint===:" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the fragment is attached, and isAdded keeps this from acting
        // before then. When the page is hidden while connected, the subscription is dropped so an
        // off-screen page stops receiving updates.
        if (isAdded()) {
            if (TradeHelper.isConnected()) {
                if (isVisibleToUser) {
                    loadData();
                } else {
                    if (tradeAccountStrategy != null) {
                        tradeAccountStrategy.unSubscribe();
                    }
                }
            } else {
                progressWidget.showProgress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the subscribe in loadData. onResume or a visibility change subscribes again.
        if (tradeAccountStrategy != null) {
            tradeAccountStrategy.unSubscribe();
        }
    }

    private void showError() {
        // With no rows, the widget takes its error state. With rows already listed, the old data
        // stays on screen and a short toast reports the failure instead.
        if (adapter.getItemCount() == 0) {
            progressWidget.showError();
        }else{
            progressWidget.showContent();
            ToastUtil.getInstance().showToast("服务器开了点小差，请稍后再试",Toast.LENGTH_SHORT);
        }
    }

    private void showContent() {
        if (fundFlag && holdingOrderFlag) {
            progressWidget.showContent();
        }
    }

    private void initHoldingOrderingListVisible() {
        // The row count picks between the empty layout (the tip, navigation links and empty
        // container) and the holdings container.
        if (adapter.getItemCount() == 0) {
            //无订单
            tipView.setVisibility(View.VISIBLE);
            navContainerView.setVisibility(View.VISIBLE);
            hasHoldingOrderContainerView.setVisibility(View.GONE);
            noHasHoldingOrderContainerView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
            navContainerView.setVisibility(View.GONE);
            hasHoldingOrderContainerView.setVisibility(View.VISIBLE);
            noHasHoldingOrderContainerView.setVisibility(View.GONE);
        }
    }

    private String transformdouble2FormatString(double value) {
        // Always gives two decimals, e.g. 1234.5 becomes 1234.50 and -3 becomes -3.00.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    private void initAccMoney(Fund fundResult) {
        riskRateLayout.setVisibility(View.VISIBLE);
        // The percent pattern multiplies by 100 and keeps up to two decimals, e.g. a safeRate of
        // 0.7534 shows as 75.34% and 0.5 as 50%.
        DecimalFormat decimalFormat = new DecimalFormat("#.##%");
        riskRate.setText(decimalFormat.format(fundResult.safeRate));

        // getResources throws once the fragment is detached, so colors are set only while it is
        // added. The text above is set either way.
        if (isAdded()) {
            // 0.75 is the boundary: 0.7499 gets the green color, while 0.75 and above get the red
            // color, for both the value and its label.
            if (fundResult.safeRate < 0.75) { //风险率小于75%
                riskRate.setTextColor(getResources().getColor(R.color.quote_price_green));
                riskLabel.setTextColor(getResources().getColor(R.color.quote_price_green));
            } else {
                riskRate.setTextColor(getResources().getColor(R.color.dx_red_color));
                riskLabel.setTextColor(getResources().getColor(R.color.dx_red_color));
            }
        }
        // Shown through String.valueOf with no fixed decimals, unlike the two-decimal fields
        // below.
        totalMoneyView.setText(String.valueOf(fundResult.assetNetValue));//总资产

        holdProfitLossView.setText(transformdouble2FormatString(fundResult.holdingProfitLoss));//持仓盈亏
        // Must run after setText, because setTextColor reads the current text to prefix a plus
        // sign.
        setTextColor(holdProfitLossView,fundResult.holdingProfitLoss);

        // Negative available money is shown as 0.00.
        holdEnableGoldView.setText(transformdouble2FormatString(fundResult.enableMoney < 0 ? 0 : fundResult.enableMoney));
        // The stored value is set before the event is posted, so subscribers that read it get the
        // new, non-negative amount.
        UserHelper.enableMoney = fundResult.enableOutMoney < 0 ? 0 : fundResult.enableOutMoney;//可用余额
        BusProvider.getInstance().post(new Event.TransferEnableOutChangeEvent());
    }

    private void setTextColor(TextView textview, double price) {
        if (isAdded()) {
            // Positive values get the quote_price_red color and a leading plus, e.g. 12.5
            // formatted as 12.50 becomes +12.50. Negative values already carry a minus and only
            // change color, and zero uses the black color. When the fragment is not added nothing
            // changes, not even the plus sign.
            if (price > 0) {
                textview.setTextColor(getResources().getColor(R.color.quote_price_red));
                textview.setText("+" + textview.getText().toString());
            } else if (price < 0) {
                textview.setTextColor(getResources().getColor(R.color.quote_price_green));
            } else {
                textview.setTextColor(getResources().getColor(R.color.quote_price_black));
            }
        }
    }

    @OnClick({R.id.tv_transfer_funds, R.id.rl_trade_holding_commit, R.id.rl_trade_holding_delegate, R.id.tv_sell, R.id.tv_buy})
    public void onClick(View view) {
        // Transfer, buy and sell first check market status and return early while it is not open.
        // The two order entries open regardless, passing 0 or 1 as the second argument.
        switch (view.getId()) {
            case R.id.tv_transfer_funds: {
                if (displayMarketStatusView()) {
                    return;
                }
                getActivity().startActivity(TransferActivity.buildIntent(getActivity()));
                break;
            }
            case R.id.rl_trade_holding_commit: {
                OrderActivity.startOrderActivity(getActivity(), 0);
                break;
            }
            case R.id.rl_trade_holding_delegate: {
                OrderActivity.startOrderActivity(getActivity(), 1);
                break;
            }
            case R.id.tv_buy: {
                if (displayMarketStatusView()) {
                    return;
                }
                getActivity().startActivity(CreateOrderActivity.buildIntent(getActivity(), Operation.BUY));
                break;
            }
            case R.id.tv_sell: {
                if (displayMarketStatusView()) {
                    return;
                }
                getActivity().startActivity(CreateOrderActivity.buildIntent(getActivity(), Operation.SELL));
                break;
            }
        }
    }

    private boolean displayMarketStatusView() {
        // A null status counts as not open. Showing the stub here reveals the cover that
        // initMarketStatus already inflated, and scrolling stays frozen until the cover is tapped.
        if (marketStatus == null || marketStatus.status != MarketStatusType.STATUS_OPEN) {
            //闭市
            if (stubView != null) {
                scrollView.setEnabledScroll(false);
                stubView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    private void initMarketStatus(MarketStatus status) {
        this.marketStatus = status;
        // The first VISIBLE call on a ViewStub inflates its layout in the stub's place, so
        // ll_close_market_cover can then be found. The listener is bound and the cover hidden
        // again. Later setVisibility calls on the stub act on the inflated view, which is how
        // displayMarketStatusView shows it. Each later status update only restores scrolling,
        // rebinds the listener and hides the cover.
        if (stubView != null) {
            scrollView.setEnabledScroll(true);
            stubView.setVisibility(View.VISIBLE);//ViewStub不显示这里设置了永远都无法显示了

            LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.ll_close_market_cover);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the cover dismisses it and lets the page scroll again.
                    scrollView.setEnabledScroll(true);
                    stubView.setVisibility(View.GONE);
                }
            });
            stubView.setVisibility(View.GONE);
        }
    }

    private void initMarketCoverView(){
        LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.ll_close_market_cover);
        // Gives the cover full-size RelativeLayout parameters with a 175 dp top margin. At a
        // display density of 2.0 that is 350 px, truncated to an int.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);//初始化了控件的layout_width 和layout_height
        float uiIconSizeDp = 175;
        float uiIconSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, uiIconSizeDp, getResources().getDisplayMetrics()); //将dp换算为px
        params.setMargins(0,(int) uiIconSizePx, 0, 0);
        linearLayout.setLayoutParams(params); //使设置好的布局参数应用到控件linearLayout
    }

    @Subscribe
    public void onMarketStatusChangedEvent(Event.TradeMarketStatusChanged event) {
        // Replaces the stored status, so later transfer, buy and sell clicks are checked against
        // the newest state.
        initMarketStatus(event.status);
    }

    @Subscribe
    public void onTradeServeStatusChangedEvent(Event.TradeServeStatusChanged event) {
        // Ignored unless resumed, because onResume handles loading when the page comes back.
        if (!isResumed())return;
        if (progressWidget != null) {
            progressWidget.notifyUpdateProgressText();
        }
        // Only the visible page reacts to a connection change: it reloads when connected and
        // otherwise falls back to progress.
        if (getUserVisibleHint() && progressWidget != null) {
            if (event.isConnected) {
                loadData();
            } else {
                progressWidget.showProgress();
            }
        }
    }

    @Subscribe
    public void onOrderStateChanged(Event.TradeOrderStatusChanged orderStatusChanged){
        // Only the visible page reloads on an order change. A hidden page picks up the change the
        // next time it becomes visible or resumes.
        if (getUserVisibleHint()){
            Log.d(TAG, "===onOrderStateChanged===");
            loadData();
        }
    }


    @Override
    public void onSetProfitLoss(HoldingOrder order)
    {
        startActivity(ProfitLossSettingActivity.buildIntent(getActivity(),order));
    }

    @Override
    public void onCloseBid(HoldingOrder order)
    {
        String quoteId=order.getQuoteId();
        Intent i=new Intent(getActivity(),CreateSpecialOrderActivity.class);
        // Closing takes the opposite side: a BUY holding opens a sell form and any other type
        // opens a buy form.
        String operation=order.getBuyOrSalType()==(BuyOrSalType.BUY)?CreateSpecialOrderActivity.VALUE_OPERATION_SELL:CreateSpecialOrderActivity.VALUE_OPERATION_BUY;
        i.putExtra("intent_quote_id",quoteId);
        i.putExtra("intent_operation",operation);
        // The quantity comes from goodsNum for a BUY holding and from rhNumber for any other type.
        if (order.getBuyOrSalType()==BuyOrSalType.BUY) {
            i.putExtra("number", order.goodsNum);
        }else{
            i.putExtra("number", order.rhNumber);
        }
        startActivity(i);
    }
}
