/*
 * Stand-in for the WeChat OpenSDK (sign-in and pay), which is not rebuilt here: WeChat is not on
 * this machine. See WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int TYPE_SEND_AUTH = 1;
    public static final int TYPE_PAY = 2;

    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
