package com.evtavan.konglinggu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;

import com.evtavan.konglinggu.http.OkHttpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a user opens it, against the app server stand-in, and plays
 * the Dart side's first calls. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(new File("stubs/server"));
        System.setProperty(OkHttpHelper.SERVER_PROPERTY, server.baseUrl());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Started " + activity.getApplication().getClass().getSimpleName()
                    + " and " + activity.getClass().getSimpleName() + "; app server stand-in at " + server.baseUrl());
            DartSide dart = new DartSide(activity.getFlutterEngine().getDartExecutor());

            System.out.println("Dart: NativeApi.initFramework(false) -> " + dart.call("initFramework", false));
            DartSide.await(() -> dart.called("setPaid"), 10000);

            System.out.println("Dart: NativeApi.openPrivacyDialog() -> " + dart.call("openPrivacyDialog"));
            // Lets the popup's 30 ms delay and its fade-in run, as the tests' settle does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            DartSide.popups().forEach(popup -> System.out.println("Showing popup: " + DartSide.texts(popup)));
        } finally {
            System.clearProperty(OkHttpHelper.SERVER_PROPERTY);
            server.stop();
        }
    }
}
