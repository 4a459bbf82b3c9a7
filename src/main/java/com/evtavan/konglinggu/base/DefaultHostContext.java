/*
 * Gives hosted code one Context, a DeviceInfo, a class-keyed service table and in-process
 * broadcasts through LocalBroadcastManager. A service must be added with registerService before
 * getService can return it; an absent key gives null.
 */
package com.evtavan.konglinggu.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 宿主代理
 */
public final class DefaultHostContext implements HostContext {

    /**
     * Maps an interface class to one implementation; registering the same class again replaces the
     * earlier entry.
     */
    private final Map<Class<?>, Object> services = new HashMap<>(); // 宿主服务表
    private final DeviceInfo deviceInfo;    // 设备信息
    private final Context context;          // 宿主环境

    public DefaultHostContext(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Looked up on each call; broadcasts stay inside this process.
     */
    private LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getContext());
    }

    /* *
     * 发送广播
     * */
    public void sendBroadcast(Intent intent) {
        getBroadcastManager().sendBroadcast(intent);
    }

    /* *
     * 注册广播接收器
     * */
    public void registerReceiver(BroadcastReceiver receiver,
                                 IntentFilter intentFilter) {
        getBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Removes a receiver added through registerReceiver; both go through the same manager.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        getBroadcastManager().unregisterReceiver(receiver);
    }

    public void sendAction(String action) {
        getBroadcastManager().sendBroadcast(new Intent(action));
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> interfaceClass) {
        Object service = services.get(interfaceClass);
        if (service != null) {
            return (T) service;
        } else {
            return null;
        }
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void registerService(Class<?> interfaceClass, Object service) {
        // The service must be an instance of its key so that getService's unchecked cast holds; a
        // null service, or e.g. a String under Runnable.class, throws IllegalArgumentException.
        if (!interfaceClass.isInstance(service)) {
            throw new IllegalArgumentException();
        }
        services.put(interfaceClass, service);
    }
}
