/*
 * Stand-in for the WeChat OpenSDK (sign-in and pay), which is not rebuilt here: WeChat is not on
 * this machine. As WeChat does, sendReq answers by starting the app's
 * <package>.wxapi.WXEntryActivity (sign-in) or WXPayEntryActivity (pay) with the response in the
 * intent, and handleIntent reads it back. The response is "user cancelled" unless a test's own
 * call to answerNext has set the next one.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_code";

    private static BaseResp nextResp;

    /** For tests only: the response to the next request of the same type. */
    public static synchronized void answerNext(BaseResp resp) {
        nextResp = resp;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                BaseResp resp = takeResp(req.getType());
                String entry = resp instanceof SendAuth.Resp ? ".wxapi.WXEntryActivity" : ".wxapi.WXPayEntryActivity";
                Intent intent = new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + entry)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, resp.getType())
                        .putExtra(EXTRA_ERR_CODE, resp.errCode);
                if (resp instanceof SendAuth.Resp) {
                    intent.putExtra(EXTRA_CODE, ((SendAuth.Resp) resp).code);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp = newResp(intent.getIntExtra(EXTRA_TYPE, 0));
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                if (resp instanceof SendAuth.Resp) {
                    ((SendAuth.Resp) resp).code = intent.getStringExtra(EXTRA_CODE);
                }
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static synchronized BaseResp takeResp(int type) {
        if (nextResp != null && nextResp.getType() == type) {
            BaseResp resp = nextResp;
            nextResp = null;
            return resp;
        }
        BaseResp cancelled = newResp(type);
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        return cancelled;
    }

    private static BaseResp newResp(int type) {
        return type == BaseResp.TYPE_SEND_AUTH ? new SendAuth.Resp() : new PayResp();
    }
}
