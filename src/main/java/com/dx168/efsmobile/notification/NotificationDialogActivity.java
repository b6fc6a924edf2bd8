/*
 * Shows an incoming notification as a dialog over an activity with no title bar. Whenever the
 * activity is created or receives a new intent, handleNotification reads the parcelable message
 * stored under the message class's simple name. When that message is present, showDialog lets
 * NotificationDialogStyle choose the dialog class, title and button texts, and builds the dialog
 * reflectively through its Context constructor. Confirming builds navigation intents from the
 * intent that carried that notification and launches them. The dialog's dismissal finishes the
 * activity. The message field is overwritten by every new notification, while each dialog's
 * listener keeps its own intent.
 */
package com.dx168.efsmobile.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.nortevio.notification.NotificationMessage;
import com.dx168.efsmobile.notification.dialog.NotificationDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NotificationDialogActivity extends Activity {
    private static final String TAG = "NotiDialogActivity";
    private NotificationMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content is set, because window features
        // cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        handleNotification();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() here reads the newest notification, not the
        // one that first started the activity; each dialog keeps its own.
        setIntent(intent);
        handleNotification();
    }

    private void handleNotification() {
        // An intent without the message extra shows no dialog, and nothing on this path finishes
        // the activity.
        if (getIntent().hasExtra(NotificationMessage.class.getSimpleName())) {
            message = getIntent().getParcelableExtra(NotificationMessage.class.getSimpleName());
            showDialog(NotificationDialogActivity.this);
        }
    }

    public void showDialog(final Context context) {
        // The intent of this dialog's notification, kept before a newer one replaces getIntent().
        final Intent intent = getIntent();
        try {
            // The dialog class is chosen from the message, so different notification kinds can use
            // different NotificationDialog subclasses.
            Class dialogClass = NotificationDialogStyle.getDialogType(message);
            // The chosen class must declare a public constructor taking exactly one Context.
            // Otherwise NoSuchMethodException is logged below and no dialog appears.
            Constructor constructor = dialogClass.getConstructor(new Class[]{Context.class});
            NotificationDialog dialog = (NotificationDialog) constructor.newInstance(context);
            dialog.setTitle(NotificationDialogStyle.getTitle(message));
            dialog.setCancelText(NotificationDialogStyle.getCancelText(message));
            dialog.setConfirmText(NotificationDialogStyle.getConfirmText(message));
            dialog.setData(message);

            dialog.setOnDialogClickListener(new NotificationDialog.OnDialogClickListener() {
                @Override
                public void onConfirmClick(DialogInterface dialog) {
                    // Builds the navigation from this dialog's own notification.
                    Intent[] intents = NotificationNavigation.getInstance().buildIntents(context, intent);
                    NotificationUtil.launchNotificationNav(context, intents);
                    dialog.dismiss();
                }
            });
            // Every way the dialog closes ends the activity: the dismiss after confirm, a touch
            // outside, or a cancel.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // A touch outside the dialog dismisses it, which through the dismiss listener also
            // finishes the activity.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "showDialog error ", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "showDialog error ", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "showDialog error ", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "showDialog error ", e);
        }
    }

}
