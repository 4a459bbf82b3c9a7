package com.evtavan.konglinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import com.evtavan.konglinggu.http.OkHttpHelper;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.prefs.SpUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class InitFrameworkTest extends AppHarness {

    @Test
    public void configSyncTakesTheBuildsOwnKeyOverAll() {
        dart.call("initFramework", false);
        waitFor(() -> dart.called("notify [switchState"));
        assertTrue(dart.called("notify [switchState, {isPayFunEnable=true}]"));
        assertTrue(AppSettings.getInstance().isPayFuncEnabled());
    }

    @Test
    public void changedPriceAndAliPaySwitchShowInThePaySheet() throws Exception {
        File data = Files.createTempDirectory("appserver").toFile();
        Files.copy(new File("stubs/server/accounts.properties").toPath(), new File(data, "accounts.properties").toPath());
        Files.write(new File(data, "config.properties").toPath(), "All=true\nAliPay=false\nprice=12.5\n".getBytes());
        server.stop();
        server = AppServer.start(data);
        System.setProperty(OkHttpHelper.SERVER_PROPERTY, server.baseUrl());

        dart.call("initFramework", false);
        waitFor(() -> dart.called("notify [switchState"));
        AppSettings.getInstance().setWxUserUnionId("union-alice");
        dart.call("popPayDialog", 3.0);
        click(R.id.media_more_cancel);
        assertEquals("支付 12.50 元，永久激活", popupTexts().get(0));
        assertEquals(View.GONE, popup().findViewById(R.id.pay_alipay).getVisibility());
        assertEquals(View.VISIBLE, popup().findViewById(R.id.pay_wxpy).getVisibility());
    }

    @Test
    public void tenthFailedFetchTurnsPayOn() {
        server.stop();
        AppSettings.getInstance().setFetchFuncErrorCount(9);
        dart.call("initFramework", false);
        waitFor(() -> dart.called("notify [switchState"));
        assertTrue(AppSettings.getInstance().isPayFuncEnabled());
        assertEquals(0, AppSettings.getInstance().getFetchFuncErrorCount());
    }

    @Test
    public void paidDeviceIsSetPaid() throws Exception {
        post("/konglinggu/post_payinfo.php", "deviceId", deviceId(), "orderNumber", order(null));
        dart.call("initFramework", false);
        waitFor(() -> dart.called("setPaid [true]"));
        waitForToast("应用激活成功！");
    }

    @Test
    public void accountBoundElsewhereLogsOut() {
        AppSettings.getInstance().setWxUserUnionId("union-alice");
        post("/app/get_userinfo.php", "deviceId", "another-device", "code", "wx-code-alice");
        dart.call("initFramework", false);
        waitFor(() -> dart.called("notify [logout"));
        assertTrue(dart.called("setPaid [false]"));
        assertNull(AppSettings.getInstance().getWxUserUnionId());
        assertEquals("微信变更提示", popupTexts().get(0));
    }

    @Test
    public void pendingPayReportIsSentAgain() throws Exception {
        String orderNumber = order(null);
        SpUtils.getInstance().putString("POST_PAYINFO", orderNumber);
        dart.call("initFramework", false);
        assertEquals("false", post("/app/get_payinfo.php", "deviceId", deviceId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitFor(() -> "true".equals(post("/app/get_payinfo.php", "deviceId", deviceId())));
    }
}
