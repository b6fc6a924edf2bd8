/*
 * Confirms and places a market-price delegate order. The order is built from the trade type,
 * quantity, price and product held by the base dialog, and the result is reported by toast, by the
 * trade listener and by analytics calls. While shown, the dialog is registered on the Otto event
 * bus, so each NewMarketPrice event refreshes the shown price and fee. show registers it and
 * onDismiss unregisters it, so each show must be matched by a dismiss.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nortevio.tools.BusProvider;
import com.nortevio.tools.NetworkUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.quote.QuoteUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.event.NewMarketPrice;
import com.dx168.efsmobile.trade.util.TradeUtil;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.model.DelegateOrder;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.Parameter;
import com.squareup.otto.Subscribe;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 创建市价单Dialog
 */
public class CreateMarketBidDialog extends BaseCreateBidDialog implements DialogInterface.OnDismissListener {

    private static final String TAG = "CreateMarketBidDialog";

    public CreateMarketBidDialog(Context context) {
        super(context, R.style.trade_dialog);
    }

    public CreateMarketBidDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        super.show();
        // Registration pairs with the unregister in onDismiss. The dialog sets itself as its own
        // dismiss listener so the pairing holds however it is closed.
        BusProvider.getInstance().register(this);
        setOnDismissListener(this);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        // Adds the market-price hint on top of the base dialog's setup.
        marketPriceHint.setVisibility(View.VISIBLE);
    }

    @Override
    protected void sendRequest() {
        final Parameter.DelegateOrderParameter parameter = new Parameter.DelegateOrderParameter();
        parameter.buyOrSal = tradeType;
        parameter.num = number;
        parameter.price = price;
        // The server identifies the product by its nickName, not by another field of category.
        parameter.wareId = category.nickName;
        parameter.tpAdress = NetworkUtil.getIp();
        // Results are observed on the main thread because both callbacks touch toasts and views.
        TradeApi.doMarketDelegateOrder(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<DelegateOrder>(getContext()) {
                    @Override
                    public void onNext(DelegateOrder delegateOrder) {
                        String info = getMessage(delegateOrder);
                        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        dismiss();
                        if (tradeDialogListener != null) {
                            // A state of 0 counts as success. Any other state still closes the
                            // dialog, but the listener gets false and a failed trade is logged.
                            tradeDialogListener.onTradeOk(delegateOrder.state == 0);
                        }
                        if (delegateOrder.state == 0) {
                            umengEfsTradeSucceed(parameter.num, parameter.price);
                        } else {
                            umengEfsTradeFailed(parameter.num, parameter.price);
                        }
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        // For an expired token, only super.onError's handling runs. Other errors
                        // show a timeout or generic failure toast and log a failed trade, and the
                        // dialog closes in every case.
                        if (e.errorCode != ErrorCode.TOKEN_IS_EXPIRED) {
                            if (e.errorCode == ErrorCode.TIME_OUT) {
                                Toast.makeText(getContext(), R.string.request_timeout, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), R.string.delegate_failure, Toast.LENGTH_SHORT).show();
                            }
                            umengEfsTradeFailed(parameter.num, parameter.price);
                        }
                        dismiss();
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.d(TAG, "===onDismiss===");
        BusProvider.getInstance().unregister(this);
    }

    private void updatePrice(double value) {
        priceView.setText(QuoteUtil.format(value, category.decimalDigits));
    }

    @Subscribe
    public void onNewMarketPrice(NewMarketPrice marketPrice) {
        updatePrice(marketPrice.value);
        // The fee is recomputed from the pushed price and the current quantity. updatePrice
        // changes only the text, not the price field that sendRequest sends.
        feeView.setText(String.valueOf(TradeUtil.calcFee(getContext(), category, marketPrice.value, number)));
    }
}
