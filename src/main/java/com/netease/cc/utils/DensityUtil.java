package com.netease.cc.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels at the display density, rounded: 20dp at density 1.5 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}
