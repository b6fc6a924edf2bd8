/*
 * Places a limit-price delegate order from a confirm dialog built on BaseCreateBidDialog, which
 * supplies the side, lot count, price and category fields used here. initDialog lets the parent
 * fill the views and then hides the market-price hint. sendRequest runs the parent's step and
 * submits the order. The response is handled on the main thread with a toast, dismissal, listener
 * callback and success or failure analytics. A tracker event for the chosen side is logged for
 * every submission, whatever its outcome.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nortevio.tools.NetworkUtil;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.e.BuyOrSalType;

import rx.android.schedulers.AndroidSchedulers;

public class CreateLimitBidDialog extends BaseCreateBidDialog {

    public CreateLimitBidDialog(Context context) {
        super(context, R.style.trade_dialog);
    }

    public CreateLimitBidDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // Hidden after super.initDialog, so the parent's view setup cannot leave it visible.
        marketPriceHint.setVisibility(View.GONE);
    }

    @Override
    protected void sendRequest() {
        super.sendRequest();
        // Declared final because the anonymous subscriber reads num and price from it for the
        // analytics calls.
        final Parameter.DelegateOrderParameter parameter = new Parameter.DelegateOrderParameter();
        parameter.buyOrSal = tradeType;
        parameter.num = number;
        parameter.price = price;
        parameter.wareId = category.nickName;
        parameter.tpAdress = NetworkUtil.getIp();
        TradeApi.doLimitDelegateOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<DelegateOrder>(getContext()) {
                    @Override
                    public void onNext(DelegateOrder delegateOrder) {
                        String msg = getMessage(delegateOrder);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        dismiss();
                        // The listener is told first, then success or failure analytics are recorded.
                        if (tradeDialogListener != null) {
                            tradeDialogListener.onTradeOk(delegateOrder.state == 0);
                        }
                        if (delegateOrder.state == 0){
                            umengEfsTradeSucceed(parameter.num,parameter.price);
                        }else {
                            umengEfsTradeFailed(parameter.num,parameter.price);
                        }
                    }

                    @Override
                    public void onError(TradeException cause) {
                        super.onError(cause);
                        // An expired token suppresses both the toast and the failure analytics.
                        // Other errors toast by cause and count as a failed trade. The listener is
                        // never called on error.
                        if (cause.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            if (cause.errorCode == ErrorCode.TIME_OUT) {
                                Toast.makeText(getContext(), R.string.request_timeout, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.delegate_failure, Toast.LENGTH_SHORT).show();
                            }
                            umengEfsTradeFailed(parameter.num,parameter.price);
                        }
                        dismiss();
                        progressDialog.dismiss();
                    }
                });
        // tradeType must be non-null here, and a side other than BUY or SELL logs nothing. The
        // count is sent as text, so 5 lots becomes "5".
        if(tradeType.equals(BuyOrSalType.BUY)) {
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                    .event("EFS_Trade_Buy")
                    .append("quoteName", category.name)
                    .append("count", "" + number)
                    .append("countName", "委托买入数量(手)")
            );
        }else if(tradeType.equals(BuyOrSalType.SELL)){
            Tracker.getInstance(getContext()).addLog(new LogData.Builder(getContext())
                    .event("EFS_Trade_Sell")
                    .append("quoteName", category.name)
                    .append("count", "" + number)
                    .append("countName", "委托卖出数量(手)")
            );
        }
    }
}
