package com.evtavan.konglinggu.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.evtavan.konglinggu.base.HostRegistry;

/**
 * Resources and sizes, read through the host's application context.
 */
public final class DisplayUtils {
    private static Context context() {
        return HostRegistry.getHost().getContext();
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static int dp2px(float dp) {
        return (int) (dp * context().getResources().getDisplayMetrics().density + 0.5f);
    }
}
