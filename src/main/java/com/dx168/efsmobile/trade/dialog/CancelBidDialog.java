/*
 * Asks the user to confirm withdrawing a pending delegate order and, on confirm, sends a cancel
 * request for its serial number. setData must be called before show, because initDialog reads the
 * category, remaining volume and margin it stores. The request result is observed on the main
 * thread. There a toast is shown, both dialogs are dismissed and the listener learns whether the
 * server state was 0.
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
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.dx168.trade.model.Result;

import rx.android.schedulers.AndroidSchedulers;

public class CancelBidDialog extends BaseTradeDialog {
    private int number;
    private double bailMoney;
    private String serialNo;
    private Category category;


    @InjectView(R.id.tv_name)
    TextView nameView;

    @InjectView(R.id.tv_volume)
    TextView volumeView;

    @InjectView(R.id.tv_margin)
    TextView marginView;

    public CancelBidDialog(Context context) {
        super(context, R.style.trade_dialog);
    }

    public CancelBidDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to follow super.onCreate, since the name, volume and margin views only exist
        // once the layout is inflated there.
        ButterKnife.inject(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_cancel_bid;
    }

    /**
     * State 0 maps to the localized success text; any other state shows the message sent back by
     * the server.
     */
    protected String getMessage(Result result) {
        if (result.state == 0) {
            return getContext().getResources().getString(R.string.cancel_delegate_success);
        } else {
            return result.msg;
        }
    }

    @Override
    protected void sendRequest() {
        Parameter.DelegateCancelParameter parameter = new Parameter.DelegateCancelParameter();
        parameter.serialNo = serialNo;
        parameter.tpAddress = NetworkUtil.getIp();
        TradeApi.doDelegateCancel(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<DelegateOrder>(getContext()) {
                    @Override
                    public void onNext(DelegateOrder delegateOrder) {
                        String msg = getMessage(delegateOrder);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        dismiss();
                        if (tradeDialogListener != null) {
                            tradeDialogListener.onTradeOk(delegateOrder.state == 0);
                        }
                    }

                    // Errors never reach the listener. An expired token shows no toast here, a
                    // timeout gets its own text, and every other error code gets the generic
                    // failure text; both dialogs close in each case.
                    @Override
                    public void onError(TradeException cause) {
                        super.onError(cause);
                        if (cause.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            if (cause.errorCode == ErrorCode.TIME_OUT) {
                                Toast.makeText(getContext(), R.string.request_timeout, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.delegate_failure, Toast.LENGTH_SHORT).show();
                            }
                        }
                        dismiss();
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void initDialog() {
        titleView.setText("确认撤单");
        nameView.setText(category.name);
        volumeView.setText("" + number);
        marginView.setText(QuoteUtil.format(bailMoney, 2));
    }

    /**
     * The volume shown is what is still open: an order of 10 lots with 3 already traded (contNum)
     * yields 7.
     */
    public void setData(Category category, DelegateOrder order) {
        this.number = order.num - order.contNum;
        this.serialNo = order.serialNo;
        this.category = category;
        this.bailMoney = order.bailMoney;
    }
}
