/*
 * Declares what hosted code can ask of its host: sending and receiving in-process broadcasts,
 * typed service lookup, device information and the Android Context.
 */
package com.evtavan.konglinggu.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public interface HostContext {
    void sendAction(String action);

    void sendBroadcast(Intent intent);

    void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);

    void unregisterReceiver(BroadcastReceiver receiver);

    <T> T getService(Class<T> cls);

    DeviceInfo getDeviceInfo();

    Context getContext();
}
