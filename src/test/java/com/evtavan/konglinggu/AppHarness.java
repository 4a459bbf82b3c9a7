package com.evtavan.konglinggu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import appserver.AppServer;

import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.OkHttpHelper;
import com.evtavan.konglinggu.util.EncodeUtils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the start command does, against a fresh app server stand-in, with the Dart
 * side played over the engine's messenger.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected AppServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DartSide dart;

    @Before
    public void startApp() throws Exception {
        server = AppServer.start(new File("stubs/server"));
        System.setProperty(OkHttpHelper.SERVER_PROPERTY, server.baseUrl());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dart = new DartSide(activity.getFlutterEngine().getDartExecutor());
    }

    @After
    public void stopApp() {
        controller.destroy();
        System.clearProperty(OkHttpHelper.SERVER_PROPERTY);
        server.stop();
    }

    protected static String deviceId() {
        return HostRegistry.getHost().getDeviceInfo().getDeviceId();
    }

    /** Posts to the app server, as the app does, and gives its reply. */
    protected static String post(String path, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return OkHttpHelper.getInstance().post("https://www.appserver.example" + path, params);
    }

    /** Orders from this device for the account (or none), and gives the order number. */
    protected static String order(String unionId) throws Exception {
        JSONObject passback = new JSONObject().put("deviceId", deviceId()).putOpt("wxunid", unionId);
        return new JSONObject(post("/app/alipay_gen_order.php", "total_amount", "15",
                "passback_params", EncodeUtils.encode(passback.toString()))).getString("out_trade_no");
    }

    protected static void waitFor(BooleanSupplier condition) {
        assertTrue(DartSide.await(condition, 10000));
    }

    /** Lets posted work and animations run. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected static View popup() {
        settle();
        List<View> popups = DartSide.popups();
        return popups.isEmpty() ? null : popups.get(popups.size() - 1);
    }

    protected static List<String> popupTexts() {
        View popup = popup();
        return popup == null ? List.of() : DartSide.texts(popup);
    }

    protected static void click(int id) {
        popup().findViewById(id).performClick();
        settle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
