/*
 * Converts dp to pixels: 10dp at density 2.0 gives 20px.
 */
package com.nortevio.tools;

import android.content.res.Resources;

public class DensityUtil {

    public static float dp2px(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }
}
