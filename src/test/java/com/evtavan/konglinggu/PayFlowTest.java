/*
 * Drives the activation flow end to end: a dart call opens the pay prompt, clicks walk through its
 * popups, and WeChat sign-in or payment answers reach the app when the test builds the entry
 * activity that the app started. Answers are queued with answerNext before the click that sends
 * the request. PayTask uses a queued answer for one call and then falls back to the cancelled
 * status 6001. Server state is set up and read back through post. A paid report is expected only
 * after the main looper has been advanced half an hour.
 */
package com.evtavan.konglinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.wxapi.WXEntryActivity;
import com.evtavan.konglinggu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class PayFlowTest extends AppHarness {

    /** WeChat answers the request that the app sent by starting this entry activity. */
    private void weChatAnswers(Class<? extends Activity> entry) {
        // Waits until the app has started an activity. getNextStartedActivity removes that start
        // from the queue, so a later call only sees starts made after this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        // Running setup on the entry activity, with the intent the app sent, is how the answer is
        // delivered to the app. settle lets the work that follows finish before the caller
        // asserts.
        Robolectric.buildActivity(entry, intent).setup();
        settle();
    }

    /**
     * Queues a sign-in response carrying the given code, then opens the prompt with 0.0. With no
     * union id stored, its third text offers to bind WeChat.
     */
    private void signInWith(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        WXAPIFactory.answerNext(resp);
        dart.call("popPayDialog", 0.0);
        assertEquals("绑定微信后激活", popupTexts().get(2));
        // In this popup, the view with the media_more_cancel id is the action button. Clicking it
        // is what makes the app start WXEntryActivity.
        click(R.id.media_more_cancel);
        weChatAnswers(WXEntryActivity.class);
    }

    /**
     * Storing a union id first makes the prompt offer activation instead of binding. Its action
     * button then leads straight to the pay sheet, whose first text states the 15 yuan price.
     */
    private void openPaySheet() {
        AppSettings.getInstance().setWxUserUnionId("union-alice");
        dart.call("popPayDialog", 3.0);
        assertEquals("立即激活", popupTexts().get(2));
        click(R.id.media_more_cancel);
        assertEquals("支付 15 元，永久激活", popupTexts().get(0));
    }

    private void assertReportedPaidAfterHalfAnHour() {
        // Checking that the server still reports false right after payment shows the report is not
        // sent at once. The report is only expected after the looper moves 30 minutes ahead.
        assertEquals("false", post("/app/get_payinfo.php", "deviceId", deviceId()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        waitFor(() -> "true".equals(post("/app/get_payinfo.php", "deviceId", deviceId())));
    }

    @Test
    public void tipsShowTrialLeftAndExplainActivation() {
        dart.call("popPayDialog", 0.0);
        assertTrue(popupTexts().get(1).startsWith("您的剩余试用时长已结束"));
        click(R.id.pay_tips);
        assertEquals("激活说明", popupTexts().get(0));
        assertEquals(activity.getString(R.string.tips_payaction_desc), popupTexts().get(1));
    }

    @Test
    public void signInWithAKnownCodeStoresTheUserThenOffersPay() {
        signInWith("wx-code-alice");
        waitFor(() -> dart.called("notify [bindWx"));
        assertEquals("union-alice", AppSettings.getInstance().getWxUserUnionId());
        assertEquals("Alice", AppSettings.getInstance().getWxUserName());
        assertEquals("支付 15 元，永久激活", popupTexts().get(0));
    }

    @Test
    public void signInWithAnUnknownCodeFailsAndACancelledOneChangesNothing() {
        signInWith("wx-code-nobody");
        waitForToast("登录失败！");
        assertNull(AppSettings.getInstance().getWxUserUnionId());

        DartSide.await(() -> false, 350); // a second pay popup within 300 ms is not shown
        dart.call("popPayDialog", 0.0);
        click(R.id.media_more_cancel);
        // No response is queued for this second sign-in. The test expects no bindWx notification
        // with a unionid and still no stored id.
        weChatAnswers(WXEntryActivity.class);
        settle();
        assertFalse(dart.called("notify [bindWx, {unionid"));
        assertNull(AppSettings.getInstance().getWxUserUnionId());
    }

    @Test
    public void signInWithAPaidAccountOnAnotherWeChatsDeviceShowsTheChange() throws Exception {
        // The first post signs this device in with the second code. The second post records a paid
        // order for the first union id. Signing in with the first code afterwards must then set
        // paid and show the change-of-WeChat notice.
        post("/app/get_userinfo.php", "deviceId", deviceId(), "code", "wx-code-bob");
        post("/konglinggu/post_payinfo.php", "orderNumber", order("union-alice"));
        signInWith("wx-code-alice");
        waitFor(() -> dart.called("setPaid [true]"));
        assertEquals("微信变更提示", popupTexts().get(0));
        assertEquals(activity.getString(R.string.tips_wxbind_change_wx), popupTexts().get(1));
    }

    @Test
    public void alipayUnpaidOrWithoutAnOrderFails() {
        openPaySheet();
        click(R.id.pay_alipay);
        waitForToast("支付失败！");

        // With the server stopped, the second attempt must fail too. The toast count is taken
        // first so that the check sees a new toast rather than the earlier one.
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        DartSide.await(() -> false, 350); // a second pay popup within 300 ms is not shown
        openPaySheet();
        click(R.id.pay_alipay);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(dart.called("setPaid"));
    }

    @Test
    public void alipayPaidSetsPaidAndReportsHalfAnHourLater() {
        // The test expects a resultStatus of 9000 to count as paid. Without this queued map, payV2
        // answers 6001.
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        PayTask.answerNext(paid);
        openPaySheet();
        click(R.id.pay_alipay);
        waitForToast("应用激活成功！");
        assertTrue(dart.called("setPaid [true]"));
        assertTrue(AppSettings.getInstance().getLastPayDate() > 0);
        assertReportedPaidAfterHalfAnHour();
    }

    @Test
    public void weChatPayUnpaidFails() {
        openPaySheet();
        click(R.id.pay_wxpy);
        weChatAnswers(WXPayEntryActivity.class);
        waitForToast("支付失败");
        assertFalse(dart.called("setPaid"));
    }

    @Test
    public void weChatPayPaidSetsPaidAndReportsHalfAnHourLater() {
        // A PayResp queued with no fields set is expected to count as a successful payment.
        WXAPIFactory.answerNext(new PayResp());
        openPaySheet();
        click(R.id.pay_wxpy);
        weChatAnswers(WXPayEntryActivity.class);
        // This toast ends with an ASCII exclamation mark, unlike the Alipay one. The match must be
        // exact.
        waitForToast("应用激活成功!");
        assertTrue(dart.called("setPaid [true]"));
        assertTrue(AppSettings.getInstance().getLastPayDate() > 0);
        assertReportedPaidAfterHalfAnHour();
    }
}
