/*
 * Stand-in for the WeChat OpenSDK (sign-in and pay), which is not rebuilt here: WeChat is not on
 * this machine. See WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
