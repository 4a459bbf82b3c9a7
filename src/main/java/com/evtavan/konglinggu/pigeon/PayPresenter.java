/*
 * Bridges the Flutter Dart side to native payment, WeChat login and account screens: it implements
 * the Pigeon host API that Dart calls and answers back through a CallbackApi (setPaid, notify,
 * isPaid, getLeftTrialHour). Network work runs as BackgroundTask jobs on TaskRunner, with results
 * handled in onResult and toasts posted to the main thread. Alipay returns its result to the task
 * itself, while WeChat pay and login results arrive later as broadcasts caught by one lazily
 * registered receiver, which feeds wxBindLogin or the WeChat pay-success path. WeChat identity,
 * price, feature switches and sync timestamps persist in AppSettings and SpUtils. On both the
 * Alipay and WeChat success paths the code calls notifyPayState(true), records the pay date and
 * schedules a delayed order report.
 */
package com.evtavan.konglinggu.pigeon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evtavan.konglinggu.MainActivity;
import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.model.KeyValueItem;
import com.evtavan.konglinggu.model.PayInfoReporter;
import com.evtavan.konglinggu.data.PayResult;
import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.dialog.PrivacyDialog;
import com.evtavan.konglinggu.dialog.SecondPrivacyDialog;
import com.evtavan.konglinggu.util.AppUtils;
import com.evtavan.konglinggu.util.DisplayUtils;
import com.evtavan.konglinggu.util.EncodeUtils;
import com.evtavan.konglinggu.util.JsonUtils;
import com.evtavan.konglinggu.util.LogUtils;
import com.evtavan.konglinggu.http.BaseHttpClient;
import com.evtavan.konglinggu.http.ErrorListener;
import com.evtavan.konglinggu.http.OkHttpHelper;
import com.evtavan.konglinggu.prefs.SpUtils;
import com.evtavan.konglinggu.task.BackgroundTask;
import com.evtavan.konglinggu.task.TaskRunner;
import com.evtavan.konglinggu.setting.AccountInfoDialog;
import com.evtavan.konglinggu.setting.CloseAccountDialog;
import com.evtavan.konglinggu.setting.FeedbackActivity;
import com.evtavan.konglinggu.setting.SettingDialog;
import com.evtavan.konglinggu.setting.ThirdAccountDialog;
import com.evtavan.konglinggu.setting.UserInfoDialog;
import com.evtavan.konglinggu.widget.ConfirmDialog;
import com.evtavan.konglinggu.widget.LoadingDialog;
import com.evtavan.konglinggu.widget.PayDialog;
import com.evtavan.konglinggu.widget.TipsDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter implements PigeonMessages.HostApi {

    private final Activity activity;
    /**
     * Outgoing channel to Dart; all notify, setPaid, isPaid, getLeftTrialHour and
     * setPrivacyChecked calls go through it.
     */
    private final PigeonMessages.CallbackApi remote;
    /**
     * The one payment task in flight; starting either payment cancels the previous task before
     * replacing this reference.
     */
    private BackgroundTask<?> payTask = null;
    /**
     * Created on the first registerPayReceiver call and reused afterwards, so the WeChat login and
     * WeChat pay flows share one receiver.
     */
    private BroadcastReceiver payResultReceiver = null;
    /**
     * Order number from the last order-creation response, written on the worker thread and later
     * read by the Alipay onResult and the WeChat success broadcast.
     */
    private String outTradeNo;
    /**
     * Set when the user chose to bind WeChat before paying; wxBindLogin reads and clears it to
     * decide whether to open the payment choice dialog after login.
     */
    private boolean waitingBind = false;

    /**
     * The pay tips dialog from popPayDialog; dismissTips closes it when the app becomes paid.
     */
    private TipsDialog dialog;
    private PrivacyDialog privacyDialog;
    /**
     * Time of the last popPayDialog call, used to drop repeat calls within 300 ms.
     */
    private long lastShowTime;

    /**
     * The messenger only builds the CallbackApi; the activity is kept as the context for every
     * dialog, toast and SDK call.
     */
    public PayPresenter(MainActivity activity, DartExecutor messenger) {
        this.activity = activity;
        this.remote = new PigeonMessages.CallbackApi(messenger);
    }

    /**
     * Starts a WeChat OAuth login; the authorization code comes back later as a WxBind_Handle
     * broadcast, which calls wxBindLogin.
     */
    private void startWxLogin() {
        String WX_APP_ID = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID,false);
        api.registerApp(WX_APP_ID);
        // Registered before sendReq so the reply broadcast has a listener when WeChat returns to
        // the app.
        registerPayReceiver();

        // The userinfo scope lets the server exchange the code for nickname, avatar and unionid in
        // wxBindLogin.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    /**
     * Shows the payment method choice and routes it to startWxPay or startAlipay; closing the
     * dialog without paying does nothing.
     */
    private void showBindDialog() {
        PayDialog dlg = new PayDialog(activity);
        dlg.setListener(new PayDialog.PayListener() {
            @Override
            public void onWechatPay() {
                startWxPay();
            }

            @Override
            public void onAlipayPay() {
                startAlipay();
            }

            @Override
            public void onDismissedUnpaid() {
            }
        });
        dlg.show();
    }

    /**
     * Local logout: stored WeChat user data is cleared first, then Dart is told through a "logout"
     * notification with an empty map; the reply is ignored.
     */
    private void logout() {
        AppSettings.getInstance().clearWxUserInfo();
        remote.notify("logout", new HashMap<>(), new PigeonMessages.CallbackApi.Reply<Void>() {
            @Override
            public void reply(Void reply) {

            }
        });
    }

    /**
     * Two confirmation steps (showConfirm 0, then 1) come before the account can be closed, and
     * the final step still depends on Dart's paid answer.
     */
    private void confirmCloseAccount() {
        CloseAccountDialog dlg = new CloseAccountDialog(activity);
        dlg.showConfirm(0, new CloseAccountDialog.CloseConfirmListener() {
            @Override
            public void onConfirm() {
                CloseAccountDialog dlg1 = new CloseAccountDialog(activity);
                dlg1.showConfirm(1, new CloseAccountDialog.CloseConfirmListener() {
                    // A paid account is not closed: true shows the failure dialog, false runs
                    // closeAccount.
                    private void handleCloseCheck(Boolean reply) {
                        if (reply) {
                            showCloseAccountFailed();
                        } else {
                            closeAccount();
                        }
                    }

                    @Override
                    public void onConfirm() {
                        // Dart holds the paid flag, so the check is asynchronous and the decision
                        // happens in the reply callback.
                        remote.isPaid(reply -> {
                            handleCloseCheck(reply);
                        });
                    }
                });
            }
        });
    }

    /**
     * Creates an order on the server, runs the Alipay SDK payment on a worker thread and handles
     * the result in onResult.
     */
    private void startAlipay() {

        // The price is sent as its float text in currency units, for example 12.0f becomes "12.0",
        // unlike the cent amount in startWxPay.
        final String totalAmount = String.valueOf(AppSettings.getInstance().getPrice());
        final String subject = DisplayUtils.getString(R.string.app_name);

        // Cancelling the old task makes its onResult return early, so an abandoned payment shows
        // no toast.
        if (payTask != null) {
            payTask.cancel(true);
        }

        LoadingDialog.getInstance(activity).showMessage("正在启动支付宝...");

        payTask = new BackgroundTask<PayResult>() {

            @Override
            protected PayResult doInBackground() throws JSONException {
                Map<String, String> params = new HashMap<>();
                params.put("total_amount", totalAmount);
                // The device id and optional unionid travel with the order so the server can link
                // the payment to this device or WeChat account.
                params.put("passback_params", EncodeUtils.encode(buildPassbackParams()));
                params.put("client_time", String.valueOf(System.currentTimeMillis()));
                params.put("subject", subject);
                JSONObject data = OkHttpHelper.getInstance().getJson("https://www.appserver.example/app/alipay_gen_order.php", params);
                String payParam = data.getString("pay_param");
                // Stored before payment starts so the success path can report this order number.
                outTradeNo = data.getString("out_trade_no");

                // The loading dialog is closed on the main thread shortly after, since payV2 below
                // blocks this worker thread until the Alipay flow returns.
                TaskRunner.getInstance().postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance(activity).cancel();
                    }
                }, 300);

                PayTask aliPay = new PayTask(activity);
                // payV2 is a blocking SDK call; its result map is wrapped in PayResult for
                // onResult.
                Map<String, String> result = aliPay.payV2(payParam, false);

                return new PayResult(result);
            }

            @Override
            protected void onResult(PayResult result, Throwable error, boolean canceled) {
                // Runs for success, error and cancel alike so the loading dialog never stays open.
                LoadingDialog.getInstance(activity).cancel();

                if (canceled) {
                    return;
                }

                // On a network or JSON error the result is null, which leads to the failure toast
                // below.
                String resultStatus = result != null ? result.getResultStatus() : null;

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Success marks the app paid in Dart, stores the pay date and schedules the
                    // delayed order report.
                    notifyPayState(true);
                    AppSettings.getInstance().recordLastPayDate();
                    postPayInfo(outTradeNo);
                    showToast("应用激活成功！");
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    showToast("支付失败！");
                }
            }
        };

        TaskRunner.getInstance().submit(payTask);
    }

    /**
     * Asks the server to delete the account tied to this device and, when bound, this WeChat
     * unionid; success then logs out locally.
     */
    private void closeAccount() {

        LoadingDialog.getInstance(activity).showMessage("帐号注销中...");

        TaskRunner.getInstance().submit(new BackgroundTask<String>() {

            @Override
            protected String doInBackground() throws InterruptedException {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", HostRegistry.getHost().getDeviceInfo().getDeviceId());
                String unionId = AppSettings.getInstance().getWxUserUnionId();
                if (!TextUtils.isEmpty(unionId)) {
                    params.put("wxunid", unionId);
                }

                String result = OkHttpHelper.getInstance().post("https://www.appserver.example/app/close_account.php", params);
                LogUtils.log("closeAccount " + result);
                // Keeps the loading dialog up at least half a second; an interrupt makes the task
                // end with an error and the network toast.
                Thread.sleep(500);
                return result;
            }

            @Override
            protected void onResult(String result, Throwable error, boolean canceled) {
                LoadingDialog.getInstance(activity).cancel();
                // Success is judged by the text containing "success"; a null result from an error
                // also falls to the network-failure toast.
                if (result != null && result.contains("success")) {
                    logout();
                    showToast("注销成功！");
                } else {
                    showToast("请检查网络设置！");
                }
            }
        });
    }

    /**
     * Logout only happens after the user confirms; cancelling leaves the stored account untouched.
     */
    private void confirmExit() {
        ConfirmDialog dlg = new ConfirmDialog(activity);
        dlg.showWithOptions("退出提示", "确定要退出登录状态吗？", "确定", "取消", true, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
                logout();
            }
        });
    }

    /**
     * Creates a WeChat order on the server and hands the signed request to the WeChat app; the
     * payment outcome arrives as a broadcast, not through this task.
     */
    private void startWxPay() {
        // WeChat takes whole cents, so the price is multiplied by 100 and truncated by the int
        // cast: 12.5f becomes "1250".
        final String totalAmount = String.valueOf((int) (AppSettings.getInstance().getPrice() * 100));
        final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        final String subject = DisplayUtils.getString(R.string.app_name);
        api.registerApp(WX_APP_ID);

        // Same single-task rule as Alipay: the previous payment task is cancelled before this one
        // replaces it.
        if (payTask != null) {
            payTask.cancel(true);
        }

        LoadingDialog.getInstance(activity).showMessage("正在启动微信...");

        payTask = new BackgroundTask<Void>() {

            @Override
            protected Void doInBackground() throws JSONException {
                Map<String, String> params = new HashMap<>();
                params.put("total_amount", totalAmount);
                params.put("passback_params", EncodeUtils.encode(buildPassbackParams()));
                params.put("client_time", String.valueOf(System.currentTimeMillis()));
                params.put("subject", subject);
                JSONObject param = OkHttpHelper.getInstance().getJson("https://www.appserver.example/app/wxpay_gen_order.php", params);
                // pay_param holds the fields PayReq needs, all read as strings; a missing field
                // throws JSONException and ends the task with an error.
                JSONObject remos = param.getJSONObject("pay_param");
                outTradeNo = param.getString("out_trade_no");
                PayReq req = new PayReq();
                req.appId = remos.getString("appid");
                req.partnerId = remos.getString("partnerid");
                // Accepts either "prepay_id" or "prepayid", whichever the response contains.
                req.prepayId = remos.getString(remos.has("prepay_id") ? "prepay_id" : "prepayid");
                req.packageValue = remos.getString("package");
                req.nonceStr = remos.getString("noncestr");
                req.timeStamp = remos.getString("timestamp");
                req.sign = remos.getString("sign");
                // sendReq only launches WeChat; success or failure comes back later through the
                // wxqqpay_result_* broadcasts.
                api.sendReq(req);
                return null;
            }

            @Override
            protected void onResult(Void result, Throwable error, boolean canceled) {
                // Only closes the loading dialog; an order-creation error ends here without a
                // toast.
                LoadingDialog.getInstance(activity).cancel();
            }
        };

        TaskRunner.getInstance().submit(payTask);
        // Registered after submitting; the registration guard makes repeated payments reuse the
        // existing receiver.
        registerPayReceiver();
    }

    /**
     * Case-insensitive lookup returning the first item whose key matches, or null for a null list,
     * null key or no match; "price" matches an item named "Price".
     */
    private KeyValueItem findConfig(List<KeyValueItem> ls, String key) {
        if (ls == null || key == null) return null;
        for (KeyValueItem item : ls) {
            if (key.equalsIgnoreCase(item.getKey())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds the JSON text {"deviceId":..., "wxunid":...}, leaving wxunid out when no WeChat
     * account is bound.
     */
    private String buildPassbackParams() {
        String deviceId = HostRegistry.getHost().getDeviceInfo().getDeviceId();
        String unionId = AppSettings.getInstance().getWxUserUnionId();
        JSONObject params;
        try {
            params = new JSONObject();
            params.put("deviceId", deviceId);
            if (!TextUtils.isEmpty(unionId)) {
                params.put("wxunid", unionId);
            }
            return params.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when JSON building throws: a hand-formatted object with the device id only.
            return String.format("{\"deviceId\":\"%s\"}", deviceId);
        }
    }

    /**
     * Exchanges a WeChat auth code for user info and pay status on the server, stores the
     * identity, and updates paid state from the server's answer.
     */
    private void wxBindLogin(String code) {
        String deviceId = HostRegistry.getHost().getDeviceInfo().getDeviceId();

        TaskRunner.getInstance().submit(new BackgroundTask<JSONObject>() {

            // Dart's current flag decides only the toast: the success message shows when the app
            // was not paid yet, and the paid state is pushed either way.
            private void handlePaidState(Boolean reply) {
                if (!reply) {
                    showToast("应用激活成功！");
                }
                notifyPayState(true);
            }


            @Override
            protected JSONObject doInBackground() {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                params.put("code", code);
                return OkHttpHelper.getInstance().getJson("https://www.appserver.example/app/get_userinfo.php", params);
            }

            @Override
            protected void onResult(JSONObject mapValue, Throwable error, boolean canceled) {
                // A null response (network or parse error) ends silently with no toast and no
                // state change.
                if (mapValue == null) return;
                try {
                    String payStatus = mapValue.optString("payStatus");
                    String unionId = mapValue.optString("unionid");
                    String wxUsername = mapValue.optString("nickname");
                    String wxUserHeader = mapValue.optString("headimgurl");
                    String originWxUnionId = mapValue.optString("originWx");
                    // An empty unionid means the login did not yield an identity: nothing is
                    // stored, a failure toast shows, and the response is still forwarded to Dart.
                    if (!TextUtils.isEmpty(unionId)) {
                        AppSettings.getInstance().setWxUserName(wxUsername);
                        AppSettings.getInstance().setWxUserHeader(wxUserHeader);
                        AppSettings.getInstance().setWxUserUnionId(unionId);

                        // Server says this account has paid: activate and clear the bind-then-pay
                        // wait.
                        if ("success".equalsIgnoreCase(payStatus)) {
                            remote.isPaid(reply -> {
                                handlePaidState(reply);
                            });
                            // originWx names the WeChat account previously tied to this device; a
                            // different non-empty value shows the account-change notice with only
                            // an OK button.
                            if (!TextUtils.isEmpty(originWxUnionId) && !unionId.equals(originWxUnionId)) {
                                showWxBindChange(true);
                            }
                            waitingBind = false;
                        } else if ("fail".equalsIgnoreCase(payStatus)) {
                            // Server says unpaid: the app is set unpaid only when the local pay
                            // date has expired, so a recent local payment keeps it active.
                            if (AppSettings.getInstance().isPayDateExpired()) {
                                notifyPayState(false);
                            }
                            // The user came here from popPayDialog's bind-first button, so payment
                            // continues with the method choice dialog.
                            if (waitingBind) {
                                waitingBind = false;
                                showBindDialog();
                            }
                        }
                    } else {
                        showToast("登录失败！");
                    }
                    // Dart gets the whole response as a map, whatever payStatus was.
                    remote.notify("bindWx", JsonUtils.toMap(mapValue), new PigeonMessages.CallbackApi.Reply<Void>() {
                        @Override
                        public void reply(Void reply) {

                        }
                    });
                } catch (Exception e) {
                    // Any exception in storing or converting the response ends here, so Dart gets
                    // no bindWx notification.
                    showToast("登录失败！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clearing the field lets popPayDialog and notifyPayState treat the dialog as gone.
     */
    private void dismissTips() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Fetches remote switches and price, throttled through a timestamp in preferences, and pushes
     * the pay switch to Dart.
     */
    private void syncConfig(boolean forceUpdate) {
        long lastSync = SpUtils.getInstance().getLong("lingxintech_last_sync", 0L);
        long now = System.currentTimeMillis();
        // The interval is one day when forceUpdate is true and one hour otherwise: with
        // forceUpdate false and a sync 30 minutes ago, 30 min < 60 min, so nothing is fetched.
        long interval = forceUpdate ? 86400000L : 3600000L;
        if (now - lastSync < interval) {
            return;
        }
        // The timestamp is saved before the request, so a failed fetch is not retried until the
        // interval passes again.
        SpUtils.getInstance().putLong("lingxintech_last_sync", now);

        // Read on the calling thread and captured for onResult, where it is the device-specific
        // config key.
        String configKey = AppUtils.getConfigKey();
        BaseHttpClient client = HostRegistry.getHost().getService(BaseHttpClient.class);

        TaskRunner.getInstance().submit(new BackgroundTask<List<KeyValueItem>>() {
            @Override
            protected List<KeyValueItem> doInBackground() {
                try {
                    String response = client.get("https://www.appserver.example/app/get_config.php");
                    if (TextUtils.isEmpty(response)) {
                        return null;
                    }
                    // Expects a JSON array of {"name","value"} objects; any malformed entry throws
                    // and the whole fetch returns null.
                    JSONArray array = new JSONArray(response);
                    List<KeyValueItem> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        KeyValueItem item = new KeyValueItem();
                        item.setKey(obj.getString("name"));
                        item.setValue(obj.getString("value"));
                        items.add(item);
                    }
                    return items;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onResult(List<KeyValueItem> items, Throwable error, boolean canceled) {
                try {
                    // Each empty or failed fetch adds one to a stored error count; the tenth turns
                    // the pay feature on, resets the count and tells Dart.
                    if (items == null || items.size() < 1) {
                        int count = AppSettings.getInstance().incrementFetchFuncErrorCount();
                        if (count >= 10) {
                            // 获取配置失败次数达到10次时，默认开启支付功能并重置计数
                            AppSettings.getInstance().setPayFuncEnabled(true);
                            AppSettings.getInstance().setFetchFuncErrorCount(0);
                            syncSwitchState();
                        }
                        return;
                    }
                    // 先查找专属配置，找不到再使用 All 的配置
                    KeyValueItem config = findConfig(items, configKey);
                    // A config entry for this device's key wins; "All" only applies when that key
                    // is absent.
                    if (config == null) {
                        config = findConfig(items, "All");
                    }
                    if (config != null) {
                        AppSettings.getInstance().setPayFuncEnabled(config.getBooleanValue());
                    }

                    // 支付宝是否可见
                    config = findConfig(items, "AliPay");
                    if (config != null) {
                        AppSettings.getInstance().setAliPayEnabled(config.getBooleanValue());
                    }

                    // 微信是否可见
                    config = findConfig(items, "WxPay");
                    if (config != null) {
                        AppSettings.getInstance().setWxPayEnabled(config.getBooleanValue());
                    }

                    // 价格
                    config = findConfig(items, "price");
                    if (config != null) {
                        // A price that is not a number throws here, so selfActive and
                        // syncSwitchState below are skipped for this sync.
                        AppSettings.getInstance().setPrice(Float.parseFloat(config.getValue()));
                    }

                    config = findConfig(items, "selfActive");
                    if (config != null) {
                        AppSettings.getInstance().setChangeDevice(config.getBooleanValue());
                    }
                    // Dart is told the pay switch after every successful fetch, even when no entry
                    // changed it.
                    syncSwitchState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the order number in preferences and reports it 30 minutes later; an empty number does
     * nothing.
     */
    private void postPayInfo(String orderNumber) {
        if (TextUtils.isEmpty(orderNumber)) {
            return;
        }
        final String outTradeNo = orderNumber;
        // The stored key lets retryPostPayInfo schedule the report again on a later start.
        SpUtils.getInstance().putString("POST_PAYINFO", orderNumber);

        // 延时30分钟后再上报到服务器
        TaskRunner.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                // Device id and unionid are read when the timer fires, not when the payment
                // finished.
                String deviceId = HostRegistry.getHost().getDeviceInfo().getDeviceId();
                PayInfoReporter reporter = new PayInfoReporter();
                reporter.setDeviceId(deviceId);
                reporter.setWxUnionId(AppSettings.getInstance().getWxUserUnionId());
                reporter.setOrderNumber(outTradeNo);
                reporter.reportPayInfo(new ErrorListener() {
                    @Override
                    public void onError(String error, Throwable e) {
                        // A report error removes the stored order key.
                        SpUtils.getInstance().remove("POST_PAYINFO");
                    }
                });
            }
        }, 30 * 60000);
    }

    /**
     * Sends the current pay switch under "isPayFunEnable" as a "switchState" notification.
     */
    private void syncSwitchState() {
        Map<Object, Object> map = new HashMap<>();
        map.put("isPayFunEnable", AppSettings.getInstance().isPayFuncEnabled());
        remote.notify("switchState", map, new PigeonMessages.CallbackApi.Reply<Void>() {
            @Override
            public void reply(Void reply) {

            }
        });
    }

    /**
     * Opens the URL in any app that handles ACTION_VIEW.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("没有找到浏览器");
        }
    }

    /**
     * Info-only dialog; its confirm button does nothing else.
     */
    private void showActivateTips() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.show("激活说明", DisplayUtils.getString(R.string.tips_payaction_desc), "我知道了", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {

            }
        });
    }

    /**
     * One receiver handles three actions: WeChat login code, WeChat pay result, and a plain notice
     * that closes the loading dialog.
     */
    private void registerPayReceiver() {

        // Ensures registration happens once; later calls return immediately.
        if (payResultReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("wxqqpay_result_notify");
        filter.addAction("wxqqpay_result_success");
        filter.addAction("WxBind_Handle");

        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an action throws NullPointerException here.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case "WxBind_Handle": {
                        Bundle bundle = intent.getExtras();
                        // A missing extras bundle or empty code is ignored and wxBindLogin is not
                        // called.
                        String code = bundle != null ? bundle.getString("WxBind_Code") : null;
                        if (!TextUtils.isEmpty(code)) {
                            wxBindLogin(code);
                        }
                        break;
                    }
                    case "wxqqpay_result_success": {
                        // Only code 0 counts as paid; a missing extra defaults to -1 and shows the
                        // failure toast.
                        int payState = intent.getIntExtra("WxPay_Code", -1);
                        if (payState == 0) {
                            notifyPayState(true);
                            AppSettings.getInstance().recordLastPayDate();
                            showToast("应用激活成功!");
                            // The report needs the order number from startWxPay; when none was
                            // stored, only the local activation happens.
                            if (!TextUtils.isEmpty(outTradeNo)) {
                                postPayInfo(outTradeNo);
                            }
                        } else {
                            showToast("支付失败");
                        }
                        break;
                    }
                    case "wxqqpay_result_notify": {
                        // Closes the "starting WeChat" loading dialog when WeChat hands control
                        // back.
                        LoadingDialog.getInstance(activity).cancel();
                        break;
                    }
                }
            }
        };
        // Registered through the host rather than the activity, and unregistered the same way in
        // unregisterPayReceiver.
        HostRegistry.getHost().registerReceiver(payResultReceiver, filter);
    }

    /**
     * Becoming paid first closes the pay tips dialog, then the new flag goes to Dart; the reply is
     * ignored.
     */
    private void notifyPayState(boolean isPaid) {

        if (isPaid) {
            dismissTips();
        }

        remote.setPaid(isPaid, reply -> {

        });
    }

    /**
     * Account menu: logout needs confirmation, third-party accounts open their own dialog, and
     * closing the account starts the two-step confirm.
     */
    private void showSettings() {
        AccountInfoDialog dialog = new AccountInfoDialog(activity);
        dialog.show(new AccountInfoDialog.AccountInfoListener() {

            @Override
            public void onLogout() {
                confirmExit();
            }

            @Override
            public void onThirdAccountClick() {
                ThirdAccountDialog dlg1 = new ThirdAccountDialog(activity);
                dlg1.show();
            }

            @Override
            public void onCloseAccountClick() {
                confirmCloseAccount();
            }
        });
    }

    /**
     * true means a different WeChat account was found and only informs; false means the server
     * dropped the binding and the button starts a new WeChat login.
     */
    private void showWxBindChange(boolean isNewId) {

        ConfirmDialog dialog = new ConfirmDialog(activity);
        String title = "微信变更提示";
        int msgId = isNewId ? R.string.tips_wxbind_change_wx : R.string.tips_wxbind_change_dev;
        String button = DisplayUtils.getString(isNewId ? R.string.dialog_ok : R.string.dialog_bind_rebind);
        String content = DisplayUtils.getString(msgId);
        dialog.show(title, content, button, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {
                if (!isNewId) {
                    // 重新绑定
                    startWxLogin();
                }
            }
        });
    }

    /**
     * Info-only dialog shown when a paid account asks to close; nothing else follows.
     */
    private void showCloseAccountFailed() {

        ConfirmDialog dialog = new ConfirmDialog(activity);
        String title = "注销帐号确认";
        int msgId = R.string.tips_close_account_failed;
        String button = DisplayUtils.getString(R.string.dialog_ok);
        String content = DisplayUtils.getString(msgId);
        dialog.show(title, content, button, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View view) {

            }
        });
    }

    /**
     * Posts to the main thread, so callers on worker threads or in callbacks can all use it.
     */
    private void showToast(final String info) {
        TaskRunner.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the user info dialog with no further handling here.
     */
    private void showContactDialog() {
        UserInfoDialog dialog = new UserInfoDialog(activity);
        dialog.show();
    }

    /**
     * Asks the server whether this device or WeChat account has paid and applies the answer; the
     * timestamp is stored only on a "true" reply.
     */
    private void syncPayInfo(boolean force) {

        long lastSync = SpUtils.getInstance().getLong("last_sync_payinfo", 0);
        final long now = System.currentTimeMillis();
        // Skipped only when all three hold: force is set, the last "true" sync was under a day
        // ago, and the local pay date has expired; with force false it always runs.
        if (force && (now - lastSync < 86400000L) && AppSettings.getInstance().isPayDateExpired()) {
            return;
        }

        final String deviceId = HostRegistry.getHost().getDeviceInfo().getDeviceId();

        TaskRunner.getInstance().submit(new BackgroundTask<String>() {

            @Override
            protected String doInBackground() {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                String openId = AppSettings.getInstance().getWxUserUnionId();
                if (!TextUtils.isEmpty(openId)) {
                    params.put("wxunid", openId);
                }
                // The server answers with plain text: "true", "false" or "logout"; any other
                // value, including null on error, changes nothing.
                String reply = OkHttpHelper.getInstance().post("https://www.appserver.example/app/get_payinfo.php", params);
                return reply;
            }

            @Override
            protected void onResult(String result, Throwable error, boolean canceled) {
                // Paid: a toast appears only on a non-forced sync, then Dart is told the app is
                // paid.
                if ("true".equalsIgnoreCase(result)) {
                    // 已经支付激活
                    if (!force) {
                        showToast("应用激活成功！");
                    }
                    notifyPayState(true);
                    // Saving the time of this paid answer feeds the one-day check at the top.
                    SpUtils.getInstance().putLong("last_sync_payinfo", now);
                } else if ("false".equalsIgnoreCase(result)) {
                    // Unpaid on the server only deactivates when the local pay date has also
                    // expired.
                    if (AppSettings.getInstance().isPayDateExpired()) {
                        notifyPayState(false);
                    }
                } else if ("logout".equalsIgnoreCase(result)) {
                    // The server dropped the WeChat binding: deactivate, clear the stored
                    // identity, offer a rebind and tell Dart to log out.
                    notifyPayState(false);
                    AppSettings.getInstance().clearWxUserInfo();
                    showWxBindChange(false);
                    remote.notify("logout", new HashMap<>(), new PigeonMessages.CallbackApi.Reply<Void>() {
                        @Override
                        public void reply(Void reply) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Resumes a report left in preferences by postPayInfo: after 10 minutes it calls postPayInfo
     * again, which waits its own 30 minutes, so the report goes out about 40 minutes after this
     * call.
     */
    public void retryPostPayInfo() {
        if (SpUtils.getInstance().contains("POST_PAYINFO")) {
            final String outTradeNo = SpUtils.getInstance().getString("POST_PAYINFO", null);
            if (TextUtils.isEmpty(outTradeNo)) {
                return;
            }
            TaskRunner.getInstance().postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    postPayInfo(outTradeNo);
                    SpUtils.getInstance().remove("POST_PAYINFO");
                }
            }, 10 * 60000); // 延时10分钟后再次调度支付结果发送
        }
    }

    /**
     * Unregisters the shared receiver if one was registered; without a registration nothing
     * happens.
     */
    public void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            HostRegistry.getHost().unregisterReceiver(payResultReceiver);
        }
    }

    /**
     * Dart entry point for the settings menu; each item closes the menu and starts its own flow,
     * and report is passed on to the dialog.
     */
    @Override
    public void openPersonalDialog(Boolean report) {
        SettingDialog dialog = new SettingDialog(activity);
        dialog.show(new SettingDialog.SettingListener() {
            private void handleLeftHour(Double hours) {
                popPayDialog(hours);
            }

            @Override
            public void onAccountClick() {
                dialog.dismiss();
                showSettings();
            }

            @Override
            public void onAgreementClick() {
                dialog.dismiss();
                openUrl("https://www.appserver.example/app/agreement1.html");
            }

            @Override
            public void onBindClick() {
                dialog.dismiss();
                startWxLogin();
            }

            @Override
            public void onPayClick() {
                // The trial hours come from Dart, so the pay dialog opens in the callback, after
                // this menu has been dismissed.
                remote.getLeftTrialHour(hours -> handleLeftHour(hours));
                dialog.dismiss();
            }

            @Override
            public void onPrivacyClick() {
                dialog.dismiss();
                openUrl("https://www.appserver.example/app/agreement.html");
            }

            @Override
            public void onQqClick() {
                showToast("已复制客服QQ号");
                dialog.dismiss();
            }

            @Override
            public void onContactClick() {
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                dialog.dismiss();
            }

            @Override
            public void onUnlockTriggered() {
                dialog.dismiss();
                showContactDialog();
            }
        }, report);
    }

    /**
     * Dart entry point for the activation dialog; its text and button depend on the remaining
     * trial hours and on whether a WeChat account is bound.
     */
    @Override
    public void popPayDialog(Double leftTrialHour) {

        long now = System.currentTimeMillis();
        // Calls within 300 ms of the last one are dropped, so a double trigger opens one dialog.
        if (now - lastShowTime < 300) return;
        lastShowTime = now;
        // Any earlier tips dialog is closed before the field is replaced.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Bound means a non-empty stored unionid.
        boolean isBinded = !TextUtils.isEmpty(AppSettings.getInstance().getWxUserUnionId());
        dialog = new TipsDialog(activity);
        // Zero or negative hours give the trial-ended text; otherwise hours are rounded, so 2.6
        // shows as 3.
        String content = leftTrialHour <= 0 ?
                "您的剩余试用时长已结束<br/>如果您想继续使用本软件，可以点击下方按钮支付激活。支付后即可自动激活本软件，解锁所有功能并永久使用。" :
                String.format(Locale.getDefault(), "剩余试用时长：<b> %d小时</b>", Math.round(leftTrialHour)) + "<br/>您可以点击下方按钮支付激活，支付后可解锁所有功能并永久使用。";

        // Unbound users see an extra paragraph asking them to bind WeChat first.
        if (!isBinded) {
            content += "<h5></h5>为避免您更换手机后再次激活，您需要绑定微信后方能进行下一步操作。点击下方按钮绑定微信后继续激活。";
        }

        String button = isBinded ? "立即激活" : "绑定微信后激活";

        dialog.show("支付激活，解锁所有功能并永久使用", content, button, new TipsDialog.OnTipsListener() {
            @Override
            public void onConfirm(View v) {
                // Bound users go straight to the payment choice; unbound users log in first, and
                // wxBindLogin opens the payment choice when the server reports unpaid.
                if (isBinded) {
                    showBindDialog();
                } else {
                    // Must be set before startWxLogin so wxBindLogin sees it when the login reply
                    // arrives.
                    waitingBind = true;
                    startWxLogin();
                }
            }

            @Override
            public void onTipsClicked() {
                showActivateTips();
            }
        });
    }

    /**
     * Snapshot of the stored WeChat profile, device id and pay switch, returned to Dart
     * synchronously.
     */
    @Override
    public PigeonMessages.UserInfo getUserInfo() {
        PigeonMessages.UserInfo info = new PigeonMessages.UserInfo();
        info.setAvatar(AppSettings.getInstance().getWxUserHeader());
        info.setNickName(AppSettings.getInstance().getWxUserName());
        info.setUnionId(AppSettings.getInstance().getWxUserUnionId());
        info.setDeviceId(HostRegistry.getHost().getDeviceInfo().getDeviceId());
        info.setPayFunEnable(AppSettings.getInstance().isPayFuncEnabled());
        return info;
    }

    /**
     * Startup order: config sync, then any pending order report, then the paid-state check;
     * isAppStart is the force flag for both syncs.
     */
    @Override
    public void initFramework(Boolean isAppStart) {
        syncConfig(isAppStart);
        retryPostPayInfo();
        syncPayInfo(isAppStart);
    }

    /**
     * Either accepting the first dialog or accepting the follow-up dialog reports consent to Dart;
     * declining twice ends the process.
     */
    @Override
    public void openPrivacyDialog() {
        privacyDialog = new PrivacyDialog(activity);
        privacyDialog.show(new PrivacyDialog.ConfirmListener() {
            @Override
            public void onOkClick(View v) {
                remote.setPrivacyChecked(new PigeonMessages.CallbackApi.Reply<Void>() {
                    @Override
                    public void reply(Void reply) {

                    }
                });
            }

            @Override
            public void onCancelClick(View v) {
                // Declining opens a second dialog instead of refusing at once.
                SecondPrivacyDialog dialog = new SecondPrivacyDialog(activity);
                dialog.show(new SecondPrivacyDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(View v) {
                        remote.setPrivacyChecked(new PigeonMessages.CallbackApi.Reply<Void>() {
                            @Override
                            public void reply(Void reply) {
                            }
                        });
                    }

                    // Declining the second dialog calls System.exit(0), which ends the whole
                    // process.
                    @Override
                    public void onCancelClick(View v) {
                        // 不同意，直接退出APP
                        System.exit(0);
                    }
                });
            }
        });
    }
}
