/*
 * Confirms and sends the cancellation of one condition order. setData stores the category, date,
 * serial number and the order's display fields; initDialog copies those strings into the bound
 * views; sendRequest posts the cancel through TradeApi and reports the outcome. setData has to run
 * before initDialog and sendRequest, since both read what it stored. Replies are observed on the
 * main thread, so the toasts and dismissals touch the UI from there.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nortevio.quotation.Category;
import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ConditionOrder;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

public class BaseCancelConditionDialog extends BaseTradeDialog {

    @InjectView(R.id.tv_name)
    TextView nameText;

    @InjectView(R.id.tv_price)
    TextView priceText;

    @InjectView(R.id.tv_condition)
    TextView conditionText;

    @InjectView(R.id.tv_volume)
    TextView volumeText;

    @InjectView(R.id.tv_price_label)
    TextView priceLabel;

    /**
     * category, fdate and serialNo feed the cancel request; the strings below are only shown in
     * the dialog.
     */
    private Category category;
    private Date fdate;
    private String serialNo;

    private String name;
    private String price;
    private String condition;
    private String volume;
    private String priceLabelValue;

    public BaseCancelConditionDialog(Context context) {
        super(context);
    }

    public BaseCancelConditionDialog(Context context, boolean overrideLayout) {
        super(context, overrideLayout);
    }

    public BaseCancelConditionDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound after super.onCreate, using ids from the layout named by
        // getLayoutResource.
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_cancel_condition;
    }

    /**
     * A state of 0 means success and yields a fixed message; any other state shows the server's
     * msg. The same test decides the flag passed to onTradeOk.
     */
    protected String getMessage(Result result) {
        return result.state == 0 ? "条件单撤销成功" : result.msg;
    }

    @Override
    protected void sendRequest() {
        Parameter.ConditionCancelParameter parameter = new Parameter.ConditionCancelParameter();
        // The request carries the category's nickName as wareId, not the display name.
        parameter.wareId = category.nickName;
        parameter.fdate = fdate;
        parameter.ipAddress = NetworkUtil.getIp();
        parameter.serialNo = serialNo;
        TradeApi.doConditionCancel(parameter).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result>(getContext()) {
            @Override
            public void onNext(Result result) {
                // Runs for every reply, whether it succeeded or failed. It toasts, closes both the
                // progress dialog and this dialog, and passes success as state == 0 to any
                // listener.
                String msg = getMessage(result);
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                dismiss();
                if (tradeDialogListener != null) {
                    tradeDialogListener.onTradeOk(result.state == 0);
                }
            }

            @Override
            public void onError(TradeException e) {
                super.onError(e);
                if (e.errorCode == ErrorCode.TIME_OUT) {
                    Toast.makeText(getContext(), R.string.request_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.delegate_failure, Toast.LENGTH_SHORT).show();
                }
                dismiss();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void initDialog() {
        titleView.setText("确认撤单");
        nameText.setText(name);
        priceText.setText(price);
        conditionText.setText(condition);
        priceLabel.setText(priceLabelValue);
        volumeText.setText(volume);
    }

    /**
     * Converts the order into display strings. For example, a BUY order with price 12.5 and num 3
     * yields the buy price label, "12.5" and "3". Any direction other than BUY gets the sell
     * label.
     */
    public void setData(Category category, Date date, String serialNo, ConditionOrder conditionOrder) {
        this.category = category;
        this.fdate = date;
        this.serialNo = serialNo;

        this.name = category.name;
        this.price = String.valueOf(conditionOrder.price);
        this.condition = conditionOrder.condition;

        if (conditionOrder.buyOrSal == BuyOrSalType.BUY) {
            priceLabelValue = "买入价格";
        } else {
            priceLabelValue = "卖出价格";
        }

        this.volume = String.valueOf(conditionOrder.num);
    }
}
