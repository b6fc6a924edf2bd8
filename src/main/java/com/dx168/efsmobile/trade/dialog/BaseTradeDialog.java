/*
 * Supplies the shared confirm-or-cancel shell for trade dialogs. onCreate either nests the
 * subclass layout in a titled template or uses that layout alone, then wires cancel and confirm to
 * onClick. show fills the views through initDialog. Confirm raises a non-cancelable progress
 * dialog and hands off to sendRequest, whose subclass callbacks dismiss both dialogs and report to
 * tradeDialogListener; cancel dismisses and reports false.
 */
package com.dx168.efsmobile.trade.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortevio.quotation.Category;
import com.dx168.efsmobile.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseTradeDialog extends Dialog implements View.OnClickListener {
    protected TextView titleView;
    protected ProgressDialog progressDialog;
    protected Category category;

    protected TradeDialogListener tradeDialogListener;

    public void setTradeDialogListener(TradeDialogListener tradeDialogListener) {
        this.tradeDialogListener = tradeDialogListener;
    }

    public interface TradeDialogListener {
        public void onTradeOk(boolean succeed);
    }

    /**
     * A context that implements TradeDialogListener becomes the default listener, and
     * setTradeDialogListener can replace it. The progress dialog cannot be cancelled by the user,
     * so it stays up until a subclass callback dismisses it.
     */
    public BaseTradeDialog(Context context, int theme) {
        super(context, theme);
        if (context instanceof TradeDialogListener) {
            tradeDialogListener = (TradeDialogListener) context;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("正在提交数据，请稍等...");
        progressDialog.setCancelable(false);
    }

    public BaseTradeDialog(Context context) {
        this(context, R.style.trade_dialog);
    }

    private boolean overrideLayout = false;

    /**
     * When true, the subclass layout replaces the template, so titleView stays null and that
     * layout must itself hold tv_cancel and tv_confirm.
     */
    public BaseTradeDialog(Context context, boolean overrideLayout) {
        this(context, R.style.trade_dialog);
        this.overrideLayout = overrideLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android only accepts window features
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!overrideLayout) {
            setContentView(R.layout.dialog_trade_template);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.rl_container);
            LayoutInflater.from(getContext()).inflate(getLayoutResource(), frameLayout);
            titleView = (TextView) findViewById(R.id.tv_title);
        } else {
            setContentView(getLayoutResource());
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        if (v.getId() == R.id.tv_cancel) {
            onCancelClick();
        } else if (v.getId() == R.id.tv_confirm) {
            onConfirmClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void onCancelClick() {
        dismiss();
        if (tradeDialogListener != null) {
            tradeDialogListener.onTradeOk(false);
        }
    }

    public void onConfirmClick() {
        progressDialog.show();
        sendRequest();
    }

    /**
     * 发送请求
     */
    protected abstract void sendRequest();

    protected abstract void initDialog();

    protected abstract int getLayoutResource();

    /**
     * The first super.show runs onCreate, so the views exist before initDialog. initDialog reruns
     * on every call, even when the dialog is already showing, and any exception from either step
     * is printed and swallowed.
     */
    @Override
    public void show() {
        try {
            if (!isShowing()) {
                super.show();
            }
            initDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
