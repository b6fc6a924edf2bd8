package com.dx168.efsmobile.notification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.R;
import com.nortevio.notification.NotificationMessage;

/**
 * Shows a pushed message with a cancel and a confirm button. Cancel dismisses; confirm goes to the
 * listener (or dismisses when there is none).
 */
public class NotificationDialog extends Dialog {

    public interface OnDialogClickListener {
        void onConfirmClick(DialogInterface dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private OnDialogClickListener onDialogClickListener;

    public NotificationDialog(Context context) {
        super(context, R.style.trade_dialog);
        setContentView(R.layout.dialog_notification);
        titleView = (TextView) findViewById(R.id.tv_notification_title);
        contentView = (TextView) findViewById(R.id.tv_notification_content);
        cancelView = (TextView) findViewById(R.id.btn_notification_cancel);
        confirmView = (TextView) findViewById(R.id.btn_notification_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onConfirmClick(NotificationDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setData(NotificationMessage message) {
        contentView.setText(message == null ? null : message.text);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
