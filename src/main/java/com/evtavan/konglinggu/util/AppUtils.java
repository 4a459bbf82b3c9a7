package com.evtavan.konglinggu.util;

import com.evtavan.konglinggu.base.DeviceInfo;
import com.evtavan.konglinggu.base.HostRegistry;

public final class AppUtils {
    /**
     * The name under which the server's config holds this build's own pay switch: the channel and
     * the version code, such as "huawei_12".
     */
    public static String getConfigKey() {
        DeviceInfo deviceInfo = HostRegistry.getHost().getDeviceInfo();
        return deviceInfo.getChannel() + "_" + deviceInfo.getVersionCode();
    }
}
