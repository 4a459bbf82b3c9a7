/*
 * Sets up the app-wide host context when the process starts. It builds device info, publishes the
 * context through HostRegistry, and registers the settings storage and the HTTP client as
 * services. Code such as PayInfoReporter later looks these services up by interface class.
 */
package com.evtavan.konglinggu;

import android.app.Application;
import android.content.Context;

import com.evtavan.konglinggu.base.DefaultDeviceInfo;
import com.evtavan.konglinggu.base.DefaultHostContext;
import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.BaseHttpClient;
import com.evtavan.konglinggu.http.OkHttpHelper;
import com.evtavan.konglinggu.prefs.SettingsContract;
import com.evtavan.konglinggu.prefs.SharedPrefsStorage;

public class LingXinApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    final DefaultDeviceInfo deviceInfo = new DefaultDeviceInfo(getApplicationContext());
    DefaultHostContext hostContext = new DefaultHostContext(getApplicationContext(), deviceInfo);
    HostRegistry.setHost(hostContext);
    hostContext.registerService(SettingsContract.class, new SharedPrefsStorage(this, "AppSettingPre", Context.MODE_PRIVATE));
    hostContext.registerService(BaseHttpClient.class, OkHttpHelper.getInstance());
  }
}
