/*
 * Adapts BaseMessageDialog to a NotificationMessage. setData shows the message's text, and the two
 * text setters pass the captions to the base class; the confirm setter also passes the shared
 * confirmClick handler. The listener is read when the button is tapped, not when the button is set
 * up, so setOnDialogClickListener can be called before or after setConfirmText.
 */
package com.dx168.efsmobile.notification.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.dx168.efsmobile.widgets.BaseMessageDialog;
import com.nortevio.notification.NotificationMessage;

/**
 * Shows a pushed message with a cancel and a confirm button. Cancel dismisses; confirm goes to the
 * listener (or dismisses when there is none).
 */
public class NotificationDialog extends BaseMessageDialog {

    public interface OnDialogClickListener {
        void onConfirmClick(DialogInterface dialog);
    }

    private OnDialogClickListener onDialogClickListener;
    private final View.OnClickListener confirmClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When a listener is set, closing the dialog is left to it; it receives this dialog
            // for that purpose.
            if (onDialogClickListener != null) {
                onDialogClickListener.onConfirmClick(NotificationDialog.this);
            } else {
                dismiss();
            }
        }
    };

    public NotificationDialog(Context context) {
        super(context);
    }

    public void setCancelText(String text) {
        setCancelMessage(text);
    }

    public void setConfirmText(String text) {
        initConfirmButton(text, confirmClick);
    }

    public void setData(NotificationMessage message) {
        // A null message passes null on as the text instead of failing.
        setMessage(message == null ? null : message.text);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
