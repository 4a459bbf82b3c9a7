/*
 * Stand-in for the Flutter embedding's FlutterActivity, which no registry here serves. It creates
 * an engine, lets the subclass configure it, and shows a plain view where Flutter would draw the
 * Dart side's screens.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
        View flutterView = new View(this);
        flutterView.setBackgroundColor(Color.WHITE);
        setContentView(flutterView);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
