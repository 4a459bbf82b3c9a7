/*
 * Stand-in for the registrant that Flutter's tool generates from the Dart side's plugins. No
 * plugin is known here, so it registers none.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
