/*
 * Hosts the Flutter UI and links it to native code. Once the engine is configured, plugins are
 * registered and a PayPresenter on the engine's Dart executor becomes the handler for every
 * NativeApi channel.
 */
package com.evtavan.konglinggu;

import android.os.Bundle;

import com.evtavan.konglinggu.pigeon.NativeApiSetup;
import com.evtavan.konglinggu.pigeon.PayPresenter;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  private PayPresenter messageBridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    GeneratedPluginRegistrant.registerWith(flutterEngine);
    // The presenter is kept in a field so onDestroy can unregister its pay receiver; it stays null
    // if the engine was never configured, which is why that method checks for null.
    messageBridge = new PayPresenter(this, flutterEngine.getDartExecutor());
    NativeApiSetup.setUp(flutterEngine.getDartExecutor(), messageBridge);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (messageBridge != null) {
      messageBridge.unregisterPayReceiver();
    }
  }
}
