/*
 * Modal dialog in the trade_dialog style with a spinner layout; the message view is found once in
 * the constructor, so setMessage works any time after construction, even before show.
 */
package com.dx168.efsmobile.trade.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * A spinner with a message, used like android.app.ProgressDialog.
 */
public class ProgressDialog extends Dialog {
    private TextView messageView;

    public ProgressDialog(Context context) {
        super(context, R.style.trade_dialog);
        setContentView(R.layout.dialog_trade_progress);
        messageView = (TextView) findViewById(R.id.tv_progress_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
