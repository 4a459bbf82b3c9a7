package com.evtavan.konglinggu.base;

/**
 * 设备信息
 */
public abstract class DeviceInfo {

    /**
     * 渠道
     */
    public abstract String getChannel();

    /* *
     * 唯一id
     * */
    public abstract String getDeviceId();

    /* *
     * 版本号
     * */
    public abstract int getVersionCode();

}
