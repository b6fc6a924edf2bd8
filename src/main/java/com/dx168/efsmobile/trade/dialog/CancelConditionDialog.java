/*
 * Confirms and sends a request withdrawing a condition order, identified by the category's
 * nickName and by the date and serial number stored by setData. It uses its own layout in place of
 * the shared template, so there is no title to set and initDialog does nothing. setData must
 * precede a confirm click, because sendRequest dereferences the category. On a result the outcome
 * is toasted, both dialogs close and the listener gets true only for state 0.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nortevio.quotation.Category;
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

public class CancelConditionDialog extends BaseTradeDialog {
    private Category category;
    private Date fdate;
    private String serialNo;
    /**
     * Passing true selects the override layout path in the base class, so
     * dialog_cancel_condition_order must hold its own tv_cancel and tv_confirm views.
     */
    public CancelConditionDialog(Context context) {
        super(context, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_cancel_condition_order;
    }

    @Override
    protected void sendRequest() {
        Parameter.ConditionCancelParameter parameter = new Parameter.ConditionCancelParameter();
        parameter.wareId = category.nickName;
        parameter.fdate = fdate;
        parameter.ipAddress = NetworkUtil.getIp();
        parameter.serialNo = serialNo;
        TradeApi.doConditionCancel(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<Result>(getContext()) {
                    @Override
                    public void onNext(Result result) {
                        String msg = getMessage(result);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        dismiss();
                        if (tradeDialogListener != null) {
                            tradeDialogListener.onTradeOk(result.state == 0);
                        }
                    }

                    // Every error code gets a toast here, including an expired token: a timeout
                    // gets its own text, the rest the generic failure text. The listener is not
                    // called.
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
     * State 0 yields a fixed success text; otherwise the server message is shown.
     */
    protected String getMessage(Result result) {
        if (result.state == 0) {
            return "条件单撤销成功";
        } else {
            return result.msg;
        }
    }

    @Override
    protected void initDialog() {
    }

    public void setData(Category currentCategory, Date fdate, String serialNo) {
        this.category = currentCategory;
        this.fdate = fdate;
        this.serialNo = serialNo;
    }

}
