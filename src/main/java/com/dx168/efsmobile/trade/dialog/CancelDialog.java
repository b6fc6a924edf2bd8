/*
 * Confirms and sends the cancellation of a stop-profit/stop-loss order, the only kind the
 * CancelType enum names. setData records the order and selects the type. initDialog and
 * sendRequest both switch on that type, so setData must be given a StopProfitLossOrder before the
 * dialog is shown. A rejected or failed request leaves this dialog open for another try; only a
 * successful result dismisses it and reports true.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.StopProfitLossOrder;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

public class CancelDialog extends BaseTradeDialog {

    private enum CancelType {
        CANCEL_STOP_PROFIT_LOSS_ORDER,
    }

    private CancelType cancelType;
    private Object data;

    public CancelDialog(Context context) {
        super(context, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_cancel;
    }

    @Override
    protected void sendRequest() {
        switch (cancelType) {
            case CANCEL_STOP_PROFIT_LOSS_ORDER:
                doStopProfitLossCancel();
                break;
        }
    }

    public void doStopProfitLossCancel() {
        StopProfitLossOrder stopProfitLossOrder = (StopProfitLossOrder) data;
        Parameter.StopProfitLossCancelParameter parameter = new Parameter.StopProfitLossCancelParameter();
        parameter.wareId = stopProfitLossOrder.wareId;
        // The order's billNo is sent as the serial number, and the current time as fdate.
        parameter.serialNo = stopProfitLossOrder.billNo;
        parameter.fdate = new Date();
        parameter.ipAddress = NetworkUtil.getIp();
        TradeApi.doStopProfitLossCancel(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result>(getContext()) {
                    @Override
                    public void onNext(Result result) {
                        if (result.isSuccess()) {
                            Toast.makeText(getContext(), "止盈止损单撤销成功", Toast.LENGTH_SHORT).show();
                            dismiss();
                            if (tradeDialogListener != null) {
                                tradeDialogListener.onTradeOk(true);
                            }
                        } else {
                            // A server rejection shows its message and keeps the dialog open; the
                            // listener hears nothing.
                            Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                        // Reached on both branches, so the progress dialog closes whatever the
                        // server answered.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(TradeException cause) {
                        super.onError(cause);
                        // An expired token produces no toast. In every error case only the
                        // progress dialog closes, so the user can confirm again.
                        if (cause.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            Toast.makeText(getContext(), "止盈止损单撤销失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void initDialog() {
        switch (cancelType) {
            case CANCEL_STOP_PROFIT_LOSS_ORDER:
                // Replaces the default submitting text set in the base constructor.
                progressDialog.setMessage("止盈止损单撤销中...");
                break;
        }
    }

    /**
     * Any other object is ignored and leaves the previous data and type in place.
     */
    public void setData(Object data) {
        if (data instanceof StopProfitLossOrder) {
            this.data = data;
            cancelType = CancelType.CANCEL_STOP_PROFIT_LOSS_ORDER;
        }
    }
}
