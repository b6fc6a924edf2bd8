/*
 * Shows a summary of a new condition order and, on confirm, submits it. setData stores the
 * category, condition type, trigger price, execution price, lot count and side. initDialog renders
 * these into three format strings, and sendRequest copies the same fields into a
 * ConditionOrderParameter. The list result of order data is handled on the main thread: a toast,
 * both dialogs dismissed, and the listener told whether state was 0. setData must run before show,
 * since initDialog reads the category.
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
import com.dx168.efsmobile.trade.menu.Operation;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;
import com.dx168.trade.model.e.BuyOrSalType;
import com.dx168.trade.model.e.ConditionType;

import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;

public class CreateConditionDialog extends BaseTradeDialog {
    private int number;
    private double realPrice;
    private BuyOrSalType tradeType = null;
    private double targetPrice;
    private ConditionType conditionType;
    private Category category;


    @InjectView(R.id.tv_category_name)
    TextView categoryName;

    @InjectView(R.id.tv_volume)
    TextView volume;

    @InjectView(R.id.tv_margin)
    TextView margin;

    public CreateConditionDialog(Context context) {
        super(context, R.style.trade_dialog);
    }

    public CreateConditionDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_create_condition_order;
    }

    @Override
    protected void sendRequest() {
        Parameter.ConditionOrderParameter parameter = new Parameter.ConditionOrderParameter();
        parameter.buyOrSal = tradeType;
        // The category's nickName serves as the ware id, while initDialog displays its name.
        parameter.wareId = category.nickName;
        parameter.price = realPrice;
        parameter.num = number;
        parameter.touchPrice = targetPrice;
        parameter.condition = conditionType;
        parameter.ipAddress = NetworkUtil.getIp();
        // validDate is stamped with the current time at submission.
        parameter.validDate = new Date();
        TradeApi.doConditionOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result.ListResult<Result.OrderData>>(getContext()) {
                    @Override
                    public void onNext(Result.ListResult<Result.OrderData> listResult) {
                        String msg = getMessage(listResult);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        dismiss();
                        if (tradeDialogListener != null) {
                            tradeDialogListener.onTradeOk(listResult.state == 0);
                        }
                    }

                    // Every error code gets a toast, a timeout its own text. Both dialogs close
                    // without notifying the listener.
                    @Override
                    public void onError(TradeException cause) {
                        super.onError(cause);
                        if (cause.errorCode == ErrorCode.TIME_OUT) {
                            Toast.makeText(getContext(), R.string.request_timeout, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.delegate_failure, Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Accepts the list result because it is a Result. State 0 gives a fixed success text;
     * otherwise the server message is shown.
     */
    protected String getMessage(Result result) {
        if (result.state == 0) {
            return "条件单设置成功";
        } else {
            return result.msg;
        }
    }

    @Override
    protected void initDialog() {
        String conditionText1 = getContext().getResources().getString(R.string.create_condition_text_1);
        String conditionText2 = getContext().getResources().getString(R.string.create_condition_text_2);
        String conditionText3 = getContext().getResources().getString(R.string.create_condition_text_3);
        // titleView exists because this dialog is built through the theme constructor and so uses
        // the template layout.
        titleView.setText("确定提交");

        // create_condition_text_1 is filled with the category name, two fixed words and the
        // trigger price, so the resource must take four arguments in that order.
        categoryName.setText(String.format(conditionText1, category.name, "市价", "达到", targetPrice));


        //实际委托价格
        margin.setText(String.format(conditionText2, realPrice));

        //委托类型    交易数量
        volume.setText(String.format(conditionText3, tradeType == BuyOrSalType.BUY ? "买入" : "卖出", number));
    }

    /**
     * The prices arrive as Double and are unboxed into primitive fields, so a null price throws
     * NullPointerException. Only BUY and SELL are accepted. Any other Operation throws
     * IllegalArgumentException, but only after the category, condition, prices and count have
     * already been stored.
     */
    public void setData(Category currentCategory, ConditionType conditionType,
                        Double targetPrice, Double realPrice, int number, Operation operation) {
        this.category = currentCategory;
        this.conditionType = conditionType;
        this.targetPrice = targetPrice;
        this.realPrice = realPrice;
        this.number = number;
        switch (operation) {
            case BUY:
                tradeType = BuyOrSalType.BUY;
                break;
            case SELL:
                tradeType = BuyOrSalType.SELL;
                break;
            default:
                throw new IllegalArgumentException("参数异常");
        }
    }

}
