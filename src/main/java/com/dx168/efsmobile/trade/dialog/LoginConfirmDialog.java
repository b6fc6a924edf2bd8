/*
 * Expired-login prompt built on BaseTradeDialog: it supplies the layout and title, and routes
 * confirm through sendRequest, which closes the dialog before calling the listener with true.
 */
package com.dx168.efsmobile.trade.dialog;

import android.content.Context;

import com.dx168.efsmobile.R;

/**
 * Tells that the trade login has expired. Confirm reports true to the listener, which leads to
 * the login screen; cancel reports false.
 */
public class LoginConfirmDialog extends BaseTradeDialog {

    public LoginConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_login_confirm;
    }

    @Override
    protected void initDialog() {
        titleView.setText("交易登录已失效");
    }

    @Override
    public void onConfirmClick() {
        sendRequest();
    }

    @Override
    protected void sendRequest() {
        dismiss();
        // The listener is optional; with none set, confirm only closes the dialog.
        if (tradeDialogListener != null) {
            tradeDialogListener.onTradeOk(true);
        }
    }
}
