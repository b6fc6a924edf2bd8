/*
 * Confirms and submits a stop-profit/stop-loss order. The caller passes the product id, name,
 * quantity and two trigger prices through setData. initDialog displays them and sendRequest sends
 * them, so setData must be called before either runs. A successful reply closes the dialog and
 * tells the listener. A rejected reply or an error leaves the dialog open for another try.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 设置止盈止损dialog
 */
public class SetStopProfitLossDialog extends BaseTradeDialog {

    /**
     * Sent to the server as wareId, while name is only displayed.
     */
    private String quoteId;
    private String name;
    private int number;
    private double stopProfitPrice;
    private double stopLossPrice;

    @InjectView(R.id.tv_name)
    TextView nameView;
    @InjectView(R.id.tv_number)
    TextView numberView;
    @InjectView(R.id.tv_stop_profit_price)
    TextView stopProfitPriceView;
    @InjectView(R.id.tv_stop_loss_price)
    TextView stopLossPriceView;

    public SetStopProfitLossDialog(Context context) {
        super(context);
    }

    public SetStopProfitLossDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the four annotated views from the dialog's content, so it runs after
        // super.onCreate.
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_set_stop_profit_loss;
    }

    @Override
    protected void sendRequest() {
        Parameter.StopProfitLossOrderParameter parameter = new Parameter.StopProfitLossOrderParameter();
        parameter.wareId = quoteId;
        // The stop-loss price goes out as the lower bound (downPrice), and the stop-profit price
        // as the upper bound (upPrice).
        parameter.downPrice = stopLossPrice;
        parameter.upPrice = stopProfitPrice;
        parameter.num = number;
        parameter.ipAddress = NetworkUtil.getIp();
        // The validity date is stamped with the moment of submission.
        parameter.validDate = new Date();
        parameter.subNo = "";
        TradeApi.doStopProfitLossOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<Result.OrderData>>(getContext()) {
                    @Override
                    public void onNext(Result.ListResult<Result.OrderData> orderDataListResult) {
                        // isSuccess separates a server-side rejection from a transport failure,
                        // which arrives in onError instead.
                        if (orderDataListResult.isSuccess()) {
                            Toast.makeText(getContext(), "止盈止损单设置成功", Toast.LENGTH_SHORT).show();
                            dismiss();
                            if (tradeDialogListener != null) {
                                tradeDialogListener.onTradeOk(true);
                            }
                        } else {
                            // Shows the server's own message. The dialog stays open and the
                            // listener is not called.
                            Toast.makeText(getContext(), orderDataListResult.msg, Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);

                        // For an expired token, only super.onError's handling runs, with no retry
                        // toast.
                        if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            Toast.makeText(getContext(), "止盈止损单设置失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        // The progress indicator is closed on every path, but the dialog stays
                        // open after an error.
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void initDialog() {
        progressDialog.setMessage("止盈止损单提交中...");
        titleView.setText("确认设置止盈止损?");
        nameView.setText(name);
        numberView.setText(String.valueOf(number));
        stopProfitPriceView.setText(String.valueOf(stopProfitPrice));
        stopLossPriceView.setText(String.valueOf(stopLossPrice));
    }

    /**
     * Only stores the values and does not touch the views, which are filled later by initDialog.
     */
    public void setData(String quoteId, String name, int number, double stopProfitPrice, double stopLossPrice) {
        this.quoteId = quoteId;
        this.name = name;
        this.number = number;
        this.stopProfitPrice = stopProfitPrice;
        this.stopLossPrice = stopLossPrice;
    }
}
