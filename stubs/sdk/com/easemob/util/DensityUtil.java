/* Stand-in for the Easemob (Huanxin) chat SDK's DensityUtil, which no registry serves: dp to pixels. */
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
