/*
 * Starts what NotificationNavigation built. Intents without a true INTENT_IS_SERVICE extra are
 * launched together as one activity stack, in their original order. Those with the flag are
 * started one at a time as services. Both filters keep the input order and return an empty array,
 * not null, when nothing matches.
 */
package com.dx168.efsmobile.notification;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NotificationUtil {

    public static void launchNotificationNav(Context context, Intent[] intents) {
        Intent[] activityIntents = filterActivityIntents(intents);
        if (activityIntents != null && activityIntents.length > 0) {
            context.startActivities(activityIntents);
        }

        // Services start after the activities, each on its own and outside the back stack.
        Intent[] serviceIntents = filterServiceIntents(intents);
        if (serviceIntents != null && serviceIntents.length > 0) {
            for (Intent intent : serviceIntents) {
                context.startService(intent);
            }
        }
    }

    public static Intent[] filterActivityIntents(Intent[] intents) {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : intents) {
            if (!intent.getBooleanExtra(NotificationNavigation.INTENT_IS_SERVICE, false)) {
                list.add(intent);
            }
        }
        return list.toArray(new Intent[list.size()]);
    }

    public static Intent[] filterServiceIntents(Intent[] intents) {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : intents) {
            if (intent.getBooleanExtra(NotificationNavigation.INTENT_IS_SERVICE, false)) {
                list.add(intent);
            }
        }
        return list.toArray(new Intent[list.size()]);
    }
}
