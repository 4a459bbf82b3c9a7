package com.evtavan.konglinggu.util;

import android.app.Activity;
import android.view.WindowManager;

public final class StatusBarUtils {
    /**
     * Colours the status bar behind the activity's window.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
