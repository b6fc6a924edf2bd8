package com.nortevio.tools;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

    public static float dp2px(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp2px(context.getResources(), dp) + 0.5f);
    }
}
