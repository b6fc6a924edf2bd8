/*
 * Parses a push payload twice: first into a JsonObject to read the numeric type, then into
 * NotificationMessage, whose type is then overwritten with the enum that RedDotHelper.Type maps
 * the number to. It marks the red dot for that kind, then branches on whether the app is in the
 * foreground. In the foreground it starts NotificationDialogActivity directly; otherwise it posts
 * a system notification that carries the message to SplashActivity. The kind number is used as
 * both the notification id and the PendingIntent request code, so a newer message of the same kind
 * replaces the older one.
 */
package com.dx168.efsmobile.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.SplashActivity;
import com.dx168.efsmobile.redot.RedDotHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.nortevio.notification.NotificationMessage;
import com.nortevio.notification.NotificationType;
import com.nortevio.tools.AppUtil;

import java.nio.charset.StandardCharsets;

/**
 * Takes the messages of the push service. The payload is a NotificationMessage as JSON whose
 * "type" is the message's kind, the number RedDotHelper.Type gives it (5001 buy order, 6001 chat).
 * In front the message shows as a dialog; in the background as a system notification whose tap
 * opens SplashActivity, which goes on to the message's screen.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    private static final String CHANNEL_ID = "push";
    private static final Gson GSON = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = new String(intent.getByteArrayExtra("payload"), StandardCharsets.UTF_8);
        int kind;
        NotificationMessage message;
        try {
            JsonObject json = GSON.fromJson(payload, JsonObject.class);
            // The numeric type is taken from the tree because it drives the red dot, the
            // notification id and the request code below.
            kind = json.get("type").getAsInt();
            // Parsing the tree already built avoids reading the payload string a second time.
            message = GSON.fromJson(json, NotificationMessage.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "payload is not a message: " + payload, e);
            return;
        }
        // The conversion goes through the constant's name, so RedDotHelper.Type and
        // NotificationType need matching names; otherwise valueOf throws IllegalArgumentException.
        message.type = NotificationType.valueOf(RedDotHelper.Type.formNotificationType(kind).name());
        RedDotHelper.mark(context, kind);

        if (!AppUtil.isAppBackground(context)) {
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, NotificationDialogActivity.class)
                    .putExtra(NotificationMessage.class.getSimpleName(), message)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        Intent splash = new Intent(context, SplashActivity.class)
                .putExtra(SplashActivity.KEY_IS_NOTIFICATION_NAVIGATION, true)
                .putExtra(NotificationMessage.class.getSimpleName(), message);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on. Creating one that already exists has no
            // effect, so it is done on every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(kind, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message.text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, kind, splash,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
