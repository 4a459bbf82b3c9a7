package com.evtavan.konglinggu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtavan.konglinggu.base.HostRegistry;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this with the pay response, which goes to PayPresenter as the
 * "wxqqpay_result_notify" and "wxqqpay_result_success" broadcasts.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        HostRegistry.getHost().sendAction("wxqqpay_result_notify");
        Intent intent = new Intent("wxqqpay_result_success");
        intent.putExtra("WxPay_Code", resp.errCode);
        HostRegistry.getHost().sendBroadcast(intent);
    }
}
