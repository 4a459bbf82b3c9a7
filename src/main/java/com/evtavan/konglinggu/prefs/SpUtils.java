package com.evtavan.konglinggu.prefs;

import com.evtavan.konglinggu.base.HostRegistry;

/**
 * Gives the settings storage that the host registered ("AppSettingPre").
 */
public final class SpUtils {
    public static SettingsContract getInstance() {
        return HostRegistry.getHost().getService(SettingsContract.class);
    }
}
