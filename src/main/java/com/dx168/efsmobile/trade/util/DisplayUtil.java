/*
 * Static queries used to lay out around the system navigation bar: whether the device has hardware
 * keys, and how tall the bar is.
 */
package com.dx168.efsmobile.trade.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class DisplayUtil {

    /**
     * True when the device has hardware menu or back keys, so no on-screen navigation bar is shown.
     */
    public static boolean checkDeviceHasEntityKey(Activity activity) {
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        // Either key is enough, so a device with a back key but no menu key still counts as having
        // hardware keys.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return hasMenuKey || hasBackKey;
    }

    /**
     * Height in pixels of the system navigation bar, 0 when the system declares none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // The dimension is looked up by name at run time. getIdentifier returns 0 when no resource
        // has that name, which leads to the 0 result.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
