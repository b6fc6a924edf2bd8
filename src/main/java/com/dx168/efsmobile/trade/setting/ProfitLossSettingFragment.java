/*
 * Screen for placing and cancelling stop profit/loss orders on a single holding. It starts from a
 * HoldingOrder passed in the arguments, or from an id it resolves by loading all holdings; either
 * way showHolding fills the header and loadStopOrders lists the stop orders for that ware.
 * Cancelling a row opens CancelDialog, and confirming the form opens SetStopProfitLossDialog after
 * local checks; both dialogs report back through reloadListener, which refreshes the list after
 * success. subscription tracks the latest request and is cancelled in onDestroyView.
 */
package com.dx168.efsmobile.trade.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevio.quotation.Category;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.Quote;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.dialog.BaseTradeDialog;
import com.dx168.efsmobile.trade.dialog.CancelDialog;
import com.dx168.efsmobile.trade.dialog.SetStopProfitLossDialog;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.HoldingOrder;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.StopProfitLossOrder;
import com.dx168.trade.model.e.BuyOrSalType;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Stop profit/loss of one holding: its stop orders, each with a cancel button, and a form for a new
 * one (upper price, lower price, lots). The upper price must lie above the current price, the lower
 * one below it, and the lots within the held volume.
 */
public class ProfitLossSettingFragment extends BaseFragment {
    /**
     * Argument holding a parcelled HoldingOrder; used instead of the id when both are present.
     */
    private static final String KEY_HOLDING_ORDER = "holding_order";
    private static final String KEY_HOLDING_ORDER_ID = "holding_order_id";

    /**
     * Null until resolved; onConfirmClick ignores taps while it is null.
     */
    private HoldingOrder holdingOrder;
    /**
     * Only the most recently started request; starting loadStopOrders replaces the reference held
     * before.
     */
    private Subscription subscription;

    private TextView nameView;
    private TextView directionView;
    private TextView numberView;
    private TextView avgPriceView;
    private TextView nowPriceView;
    private EditText stopProfitView;
    private EditText stopLossView;
    private EditText lotsView;
    private LinearLayout stopOrdersLayout;
    private TextView emptyView;

    public static ProfitLossSettingFragment build(HoldingOrder holdingOrder) {
        // Reuses the id builder with a null id so the Bundle exists, then adds the holding to it.
        ProfitLossSettingFragment fragment = build((String) null);
        fragment.getArguments().putParcelable(KEY_HOLDING_ORDER, holdingOrder);
        return fragment;
    }

    /**
     * @param id the holding's ware id ("AG") or quote id ("NFXG.AG"); the holding is then loaded
     */
    public static ProfitLossSettingFragment build(String id) {
        Bundle args = new Bundle();
        args.putString(KEY_HOLDING_ORDER_ID, id);
        ProfitLossSettingFragment fragment = new ProfitLossSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profit_loss_setting, container, false);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        directionView = (TextView) view.findViewById(R.id.tv_direction);
        numberView = (TextView) view.findViewById(R.id.tv_number);
        avgPriceView = (TextView) view.findViewById(R.id.tv_avg_price);
        nowPriceView = (TextView) view.findViewById(R.id.tv_now_price);
        stopProfitView = (EditText) view.findViewById(R.id.et_stop_profit_price);
        stopLossView = (EditText) view.findViewById(R.id.et_stop_loss_price);
        lotsView = (EditText) view.findViewById(R.id.et_number);
        stopOrdersLayout = (LinearLayout) view.findViewById(R.id.ll_stop_orders);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A holding passed in skips the network lookup; otherwise the id is resolved first.
        holdingOrder = getArguments().getParcelable(KEY_HOLDING_ORDER);
        if (holdingOrder != null) {
            showHolding();
            loadStopOrders();
        } else {
            loadHolding(getArguments().getString(KEY_HOLDING_ORDER_ID));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void loadHolding(final String id) {
        // Loads every holding of the account and searches it on the device for the id.
        subscription = TradeApi.getHoldingOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<HoldingOrder>>(getActivity()) {
                    @Override
                    public void onNext(Result.ListResult<HoldingOrder> result) {
                        for (HoldingOrder order : result.datas) {
                            // The first holding whose ware id or quote id equals the id wins;
                            // later matches are ignored.
                            if (order.wareId.equals(id) || order.getQuoteId().equals(id)) {
                                holdingOrder = order;
                                showHolding();
                                loadStopOrders();
                                return;
                            }
                        }
                        // Reached when no holding matched: a successful result without a match
                        // shows a not-found message, a failed one the server's message.
                        Toast.makeText(getActivity(), result.isSuccess() ? "未找到该持仓" : result.msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        showError(e);
                    }
                });
    }

    private int getHeldNumber() {
        // Buy holdings count goodsNum, sell holdings rhNumber; this is both the volume shown and
        // the upper limit on lots.
        return holdingOrder.getBuyOrSalType() == BuyOrSalType.BUY ? holdingOrder.goodsNum : holdingOrder.rhNumber;
    }

    private int getDecimalDigits() {
        Category category = CategoryHelper.getCategoryById(getActivity(), holdingOrder.getQuoteId());
        // Falls back to two decimals when CategoryHelper does not know the quote id.
        return category != null ? category.decimalDigits : 2;
    }

    /**
     * The last pushed price, or the holding's price when no quote has arrived.
     */
    private double getNowPrice() {
        Quote quote = CategoryHelper.getSnapshotById(holdingOrder.getQuoteId());
        // A snapshot price of 0 is treated like a missing quote, so newPrice is used.
        return quote != null && quote.now != 0 ? quote.now : holdingOrder.newPrice;
    }

    private void showHolding() {
        boolean isBuy = holdingOrder.getBuyOrSalType() == BuyOrSalType.BUY;
        int digits = getDecimalDigits();
        nameView.setText(holdingOrder.swareName);
        directionView.setText(isBuy ? "买入" : "卖出");
        numberView.setText(String.valueOf(getHeldNumber()));
        // Shows the average buy price for buy holdings and the average sell price otherwise.
        avgPriceView.setText(QuoteUtil.format(isBuy ? holdingOrder.bavgPrice : holdingOrder.savgPrice, digits));
        nowPriceView.setText(QuoteUtil.format(getNowPrice(), digits));
        // Prefills the lots field with the whole held volume.
        lotsView.setText(String.valueOf(getHeldNumber()));
    }

    private void loadStopOrders() {
        subscription = TradeApi.getStopProfitLossOrders()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<StopProfitLossOrder>>(getActivity()) {
                    @Override
                    public void onNext(Result.ListResult<StopProfitLossOrder> result) {
                        // A reply flagged as failed shows its message and leaves the current rows
                        // in place.
                        if (result.isSuccess()) {
                            showStopOrders(result);
                        } else {
                            Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        showError(e);
                    }
                });
    }

    private void showError(TradeException e) {
        // Expired-token errors get no toast here; every other error shows its message.
        if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
            Toast.makeText(getActivity(), e.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists this holding's stop orders only.
     */
    private void showStopOrders(Result.ListResult<StopProfitLossOrder> result) {
        // Cleared first so a reload after cancelling or adding does not duplicate rows.
        stopOrdersLayout.removeAllViews();
        int digits = getDecimalDigits();
        for (final StopProfitLossOrder order : result.datas) {
            // The server returns stop orders for all wares; rows are filtered by this holding's
            // wareId.
            if (!order.wareId.equals(holdingOrder.wareId)) {
                continue;
            }
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_stop_profit_loss, stopOrdersLayout, false);
            ((TextView) row.findViewById(R.id.tv_stop_profit_price)).setText(QuoteUtil.format(order.upPrice, digits));
            ((TextView) row.findViewById(R.id.tv_stop_loss_price)).setText(QuoteUtil.format(order.downPrice, digits));
            ((TextView) row.findViewById(R.id.tv_number)).setText(String.valueOf(order.num));
            row.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CancelDialog dialog = new CancelDialog(getActivity());
                    // order is final for each pass of the loop, so each row's cancel button refers
                    // to its own stop order.
                    dialog.setData(order);
                    dialog.setTradeDialogListener(reloadListener);
                    dialog.show();
                }
            });
            stopOrdersLayout.addView(row);
        }
        // The empty hint appears when no row passed the filter, even when the server list itself
        // was not empty.
        emptyView.setVisibility(stopOrdersLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private BaseTradeDialog.TradeDialogListener reloadListener = new BaseTradeDialog.TradeDialogListener() {
        @Override
        public void onTradeOk(boolean succeed) {
            // getView() is null once the view is destroyed, and reloading then would touch views
            // that are gone.
            if (succeed && getView() != null) {
                loadStopOrders();
            }
        }
    };

    /**
     * The checks are the same for buy and sell holdings: the upper price is always compared above
     * the current price, the lower one below it.
     */
    private void onConfirmClick() {
        if (holdingOrder == null) {
            return;
        }
        double stopProfitPrice;
        double stopLossPrice;
        int lots;
        // Any empty or non-numeric field aborts with one message before any range check.
        try {
            stopProfitPrice = Double.parseDouble(stopProfitView.getText().toString());
            stopLossPrice = Double.parseDouble(stopLossView.getText().toString());
            lots = Integer.parseInt(lotsView.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请填写止盈价、止损价和手数", Toast.LENGTH_SHORT).show();
            return;
        }
        double nowPrice = getNowPrice();
        // Checks run in this order and only the first failure is shown. Example: current price
        // 4200 with 5 lots held; upper 4250, lower 4150, lots 2 passes; upper 4200 fails because
        // it must be strictly above; lower 0 fails even though it is below the price.
        if (lots <= 0 || lots > getHeldNumber()) {
            Toast.makeText(getActivity(), "手数须在1到" + getHeldNumber() + "之间", Toast.LENGTH_SHORT).show();
        } else if (stopProfitPrice <= nowPrice) {
            Toast.makeText(getActivity(), "止盈价须高于现价", Toast.LENGTH_SHORT).show();
        } else if (stopLossPrice >= nowPrice || stopLossPrice <= 0) {
            Toast.makeText(getActivity(), "止损价须低于现价且大于0", Toast.LENGTH_SHORT).show();
        } else {
            SetStopProfitLossDialog dialog = new SetStopProfitLossDialog(getActivity());
            // The trade server takes the bare ware id ("AG"), not the quote id.
            dialog.setData(holdingOrder.wareId, holdingOrder.swareName, lots, stopProfitPrice, stopLossPrice);
            dialog.setTradeDialogListener(reloadListener);
            dialog.show();
        }
    }
}
