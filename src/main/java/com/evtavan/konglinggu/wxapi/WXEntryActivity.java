package com.evtavan.konglinggu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtavan.konglinggu.base.HostRegistry;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this with the sign-in response. A successful sign-in hands its code to
 * PayPresenter through the "WxBind_Handle" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("WxBind_Handle");
            intent.putExtra("WxBind_Code", ((SendAuth.Resp) resp).code);
            HostRegistry.getHost().sendBroadcast(intent);
        }
    }
}
