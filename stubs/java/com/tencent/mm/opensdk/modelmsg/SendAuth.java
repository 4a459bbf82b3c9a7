/*
 * Stand-in for the WeChat OpenSDK (sign-in and pay), which is not rebuilt here: WeChat is not on
 * this machine. See WXAPIFactory for how it answers.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return BaseResp.TYPE_SEND_AUTH;
        }
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE_SEND_AUTH;
        }
    }
}
