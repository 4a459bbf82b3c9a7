/*
 * Stand-in for the WeChat OpenSDK (sign-in and pay), which is not rebuilt here: WeChat is not on
 * this machine. See WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return BaseResp.TYPE_PAY;
    }
}
