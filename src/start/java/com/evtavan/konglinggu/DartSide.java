package com.evtavan.konglinggu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.evtavan.konglinggu.pigeon.NativeApiSetup;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Dart side over the engine's messenger, as the Flutter screens would: it calls the
 * NativeApi channels and answers the CallbackApi calls, noting each one in calls.
 */
public final class DartSide {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public volatile Boolean isPaidAnswer = false;
    public volatile Double leftTrialHourAnswer = 72.0;
    private final DartExecutor messenger;

    public DartSide(DartExecutor messenger) {
        this.messenger = messenger;
        for (String method : new String[]{"setPrivacyChecked", "setPaid", "notify", "isPaid", "getLeftTrialHour"}) {
            channel("dev.flutter.pigeon.CallbackApi." + method).setMessageHandler((message, reply) -> {
                String call = method + (message == null ? "" : " " + message);
                calls.add(call);
                System.out.println("CallbackApi." + call);
                reply.reply(method.equals("isPaid") ? isPaidAnswer : method.equals("getLeftTrialHour") ? leftTrialHourAnswer : null);
            });
        }
    }

    /** Sends a NativeApi call with its arguments and gives the reply map ("result" or "error"). */
    public Object call(String method, Object... args) {
        Object[] reply = new Object[1];
        channel("dev.flutter.pigeon.NativeApi." + method)
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), answer -> reply[0] = answer);
        return reply[0];
    }

    public boolean called(String prefix) {
        synchronized (calls) {
            return calls.stream().anyMatch(call -> call.startsWith(prefix));
        }
    }

    private BasicMessageChannel<Object> channel(String name) {
        return new BasicMessageChannel<>(messenger, name, NativeApiSetup.getCodec());
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds, for at
     * most timeoutMillis.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The root views of the popups showing, the newest last. */
    public static List<View> popups() {
        List<View> popups = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (name.startsWith("PopupWindow")) {
                popups.add(windows.getRootView(name));
            }
        }
        return popups;
    }

    /** The texts a view shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
