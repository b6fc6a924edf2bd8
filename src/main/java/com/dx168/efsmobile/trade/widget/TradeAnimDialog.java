/*
 * A Dialog in a given theme that, once created, starts the frame animation set as iv_progress's
 * background and shows one of two texts chosen by type.
 */
package com.dx168.efsmobile.trade.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * A waiting dialog with the trade progress animation. Type 0 says the request is being sent, type
 * 1 that the bank's page is being opened.
 */
public class TradeAnimDialog extends Dialog {
    private final int type;

    public TradeAnimDialog(Context context) {
        // Defaults to the trade_dialog theme and type 0.
        this(context, R.style.trade_dialog, 0);
    }

    public TradeAnimDialog(Context context, int theme, int type) {
        super(context, theme);
        // The type is kept until onCreate, because the text is chosen only when the content is
        // built.
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must give iv_progress an AnimationDrawable background, or the cast that
        // follows throws. Any type other than 1 shows the submit text.
        setContentView(R.layout.dialog_trade_anim);
        ((AnimationDrawable) findViewById(R.id.iv_progress).getBackground()).start();
        ((TextView) findViewById(R.id.tv_progress_text)).setText(type == 1 ? R.string.orders_anim_bank : R.string.orders_anim_submit);
    }
}
