/*
 * Wraps the dialog_base_message layout in a Dialog styled trade_dialog and keeps its four text
 * views. The constructor installs the layout and wires the cancel button to dismiss. The setters
 * then change texts and listeners on those views.
 */
package com.dx168.efsmobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * A message dialog with an optional title, a cancel button (closes the dialog unless
 * setCancelClick says otherwise) and a confirm button set up by initConfirmButton.
 */
public class BaseMessageDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;

    public BaseMessageDialog(Context context) {
        // The content view is set in the constructor so that the findViewById calls below find the
        // layout's views.
        super(context, R.style.trade_dialog);
        setContentView(R.layout.dialog_base_message);
        titleView = (TextView) findViewById(R.id.tv_message_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_message_dialog_message);
        cancelView = (TextView) findViewById(R.id.tv_message_dialog_cancel);
        confirmView = (TextView) findViewById(R.id.tv_message_dialog_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // setTitle also makes the title view visible, and nothing here hides it again, so a title
        // once set stays shown.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelMessage(String text) {
        cancelView.setText(text);
    }

    /**
     * Replaces the default dismiss listener, so a listener that should also close the dialog has
     * to call dismiss itself.
     */
    public void setCancelClick(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /**
     * The confirm button has no listener until this runs, and the given listener does not dismiss
     * the dialog by itself.
     */
    public void initConfirmButton(String text, View.OnClickListener listener) {
        confirmView.setText(text);
        confirmView.setOnClickListener(listener);
    }
}
