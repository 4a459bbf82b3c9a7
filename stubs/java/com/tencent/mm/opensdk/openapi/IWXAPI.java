/*
 * Stand-in for the WeChat OpenSDK (sign-in and pay), which is not rebuilt here: WeChat is not on
 * this machine. See WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
