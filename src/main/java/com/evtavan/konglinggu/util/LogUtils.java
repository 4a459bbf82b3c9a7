package com.evtavan.konglinggu.util;

import android.util.Log;

public final class LogUtils {
    public static void log(String msg) {
        Log.d("LingXin", msg);
    }
}
