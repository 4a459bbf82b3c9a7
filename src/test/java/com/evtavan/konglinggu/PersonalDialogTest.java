/*
 * Exercises the personal dialog opened by the openPersonalDialog dart call, whose boolean argument
 * is passed as the paid state. Each test clicks rows and then checks the popups, started intents,
 * toasts, stored settings and server records that follow. bindAlice writes a union id and name
 * straight into AppSettings, so the dialog shows a bound account without a sign-in round trip. In
 * each test that stops the server, the offline part comes last, after the online branch has been
 * checked.
 */
package com.evtavan.konglinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.setting.FeedbackActivity;
import com.evtavan.konglinggu.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PersonalDialogTest extends AppHarness {

    private void bindAlice() {
        AppSettings.getInstance().setWxUserUnionId("union-alice");
        AppSettings.getInstance().setWxUserName("Alice");
    }

    /**
     * getNextStartedActivity removes the intent it returns. Each call therefore yields the next
     * start, so consecutive row clicks can each be checked.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void unboundHeaderStartsWeChatSignIn() {
        dart.call("openPersonalDialog", false);
        assertEquals("点击绑定微信", popupTexts().get(0));
        click(R.id.wx_bing_btn);
        assertEquals(WXEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Starting sign-in is expected to close the dialog as well.
        assertTrue(DartSide.popups().isEmpty());
    }

    @Test
    public void payRowFollowsPaySwitchAndPaidState() {
        dart.call("openPersonalDialog", false);
        // While the pay switch in settings is off, the pay row stays hidden.
        assertEquals(View.GONE, popup().findViewById(R.id.setting_pay).getVisibility());
        click(R.id.media_more_cancel);

        AppSettings.getInstance().setPayFuncEnabled(true);
        // Passing true shows the activated label and hides the row's arrow, since there is nothing
        // left to open.
        dart.call("openPersonalDialog", true);
        assertTrue(popupTexts().contains("已激活"));
        assertEquals(View.GONE, popup().findViewById(R.id.arrow_pay).getVisibility());
        click(R.id.media_more_cancel);

        dart.call("openPersonalDialog", false);
        assertTrue(popupTexts().contains("未激活"));
        click(R.id.setting_pay);
        // Clicking the row while unpaid queries getLeftTrialHour on the dart side. It then shows
        // the pay prompt with the remaining trial time.
        assertTrue(dart.called("getLeftTrialHour"));
        assertEquals("支付激活，解锁所有功能并永久使用", popupTexts().get(0));
        assertTrue(popupTexts().get(1).startsWith("剩余试用时长： 72小时"));
    }

    @Test
    public void rowsOpenFeedbackQqToastAndLinks() {
        dart.call("openPersonalDialog", false);
        click(R.id.setting_fuck);
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The dialog is opened again before each row click, so every click targets a freshly shown
        // dialog.
        dart.call("openPersonalDialog", false);
        click(R.id.setting_fuck_qq);
        waitForToast("已复制客服QQ号");
        dart.call("openPersonalDialog", false);
        click(R.id.setting_privacy);
        // The privacy and agreement rows start a view intent. The page address is checked through
        // getDataString.
        assertEquals("https://www.appserver.example/app/agreement.html", nextStarted().getDataString());
        dart.call("openPersonalDialog", false);
        click(R.id.setting_agreement);
        assertEquals("https://www.appserver.example/app/agreement1.html", nextStarted().getDataString());
    }

    @Test
    public void accountSheetLogsOutAfterConfirmAndShowsThirdAccount() {
        bindAlice();
        dart.call("openPersonalDialog", false);
        click(R.id.setting_account);
        assertTrue(popupTexts().contains("微信帐号：Alice"));
        // The third-account row opens a popup whose first text is the stored name.
        // account_dialog_cancel closes it.
        click(R.id.userinfo_third_account);
        assertEquals("Alice", popupTexts().get(0));
        click(R.id.account_dialog_cancel);

        dart.call("openPersonalDialog", false);
        click(R.id.setting_account);
        click(R.id.setting_logout);
        assertEquals("退出提示", popupTexts().get(0));
        // Logout happens only after the confirm in the exit popup. Only then is the logout
        // notification sent and the stored union id cleared.
        click(R.id.media_more_ok_tv);
        assertTrue(dart.called("notify [logout"));
        assertNull(AppSettings.getInstance().getWxUserUnionId());
    }

    /**
     * Walks the two-step account close. The first confirm is clicked twice on the same view, and
     * exactly one confirmation popup must result. The final confirm is then clicked.
     */
    private void closeAccountInTwoSteps() {
        dart.call("openPersonalDialog", false);
        click(R.id.setting_account);
        click(R.id.userinfo_close_account);
        assertEquals("申请注销帐号", popupTexts().get(0));
        View ok = popup().findViewById(R.id.media_more_ok_tv);
        ok.performClick();
        ok.performClick();
        assertEquals("注销帐号确认", popupTexts().get(0));
        assertEquals(1, DartSide.popups().size());
        click(R.id.media_more_ok_tv);
    }

    @Test
    public void closingAPaidAccountFails() {
        bindAlice();
        // Makes the dart side answer true to isPaid, so the close is expected to be refused while
        // the binding stays.
        dart.isPaidAnswer = true;
        closeAccountInTwoSteps();
        assertTrue(dart.called("isPaid"));
        assertEquals(activity.getString(R.string.tips_close_account_failed), popupTexts().get(1));
        assertEquals("union-alice", AppSettings.getInstance().getWxUserUnionId());
    }

    @Test
    public void closingAnUnpaidAccountUnbindsAndLogsOut() {
        bindAlice();
        // Signs the device in with the account on the server first, so there is a binding for the
        // close to remove.
        post("/app/get_userinfo.php", "deviceId", deviceId(), "code", "wx-code-alice");
        closeAccountInTwoSteps();
        waitForToast("注销成功！");
        assertTrue(dart.called("notify [logout"));
        assertNull(AppSettings.getInstance().getWxUserUnionId());
        // The binding is gone: another device signed in with the account is no longer logged out.
        assertEquals("false", post("/app/get_payinfo.php", "deviceId", "another-device", "wxunid", "union-alice"));

        bindAlice();
        // Offline, the close must fail with the network toast and keep the stored union id.
        server.stop();
        closeAccountInTwoSteps();
        waitForToast("请检查网络设置！");
        assertEquals("union-alice", AppSettings.getInstance().getWxUserUnionId());
    }

    @Test
    public void tenthTapOnBoundHeaderUnlocksTheActivationRequest() {
        bindAlice();
        dart.call("openPersonalDialog", false);
        // Nine taps leave the header as it was. The tenth tap shows the union id as the second
        // text and makes the activation-request row usable.
        for (int i = 0; i < 9; i++) {
            popup().findViewById(R.id.wx_bing_btn).performClick();
        }
        assertEquals("Alice", popupTexts().get(0));
        click(R.id.wx_bing_btn);
        assertEquals("Alice", popupTexts().get(0));
        assertEquals("union-alice", popupTexts().get(1));
        click(R.id.setting_pay_status);
        waitForToast("已提交申请，审核通过后会给您激活");
        // The request is stored as feedback with a marker content, the device id and the union id.
        Map<String, String> request = server.feedback().get(0);
        assertEquals("##**申请激活**##", request.get("content"));
        assertEquals(deviceId(), request.get("deviceId"));
        assertEquals("union-alice", request.get("wxunid"));

        // Offline, the request closes the dialog without any toast. The toast count taken before
        // the click proves that none was added.
        server.stop();
        dart.call("openPersonalDialog", false);
        for (int i = 0; i < 10; i++) {
            popup().findViewById(R.id.wx_bing_btn).performClick();
        }
        int toasts = ShadowToast.shownToastCount();
        click(R.id.setting_pay_status);
        waitFor(() -> DartSide.popups().isEmpty());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void noUnlockWhenChangeDeviceIsOffOrPaid() {
        bindAlice();
        // With changeDevice off, or with true passed as the paid state, twelve taps never reveal
        // the activation request.
        AppSettings.getInstance().setChangeDevice(false);
        dart.call("openPersonalDialog", false);
        for (int i = 0; i < 12; i++) {
            popup().findViewById(R.id.wx_bing_btn).performClick();
        }
        assertFalse(popupTexts().contains("申请激活"));
        click(R.id.media_more_cancel);

        AppSettings.getInstance().setChangeDevice(true);
        dart.call("openPersonalDialog", true);
        for (int i = 0; i < 12; i++) {
            popup().findViewById(R.id.wx_bing_btn).performClick();
        }
        assertFalse(popupTexts().contains("申请激活"));
    }
}
