/*
 * Links Flutter's NativeApi calls to a HostApi implementation. setUp opens one BasicMessageChannel
 * per method, all using the shared HostCodec. Each handler unpacks the argument list, checks the
 * required argument, calls the matching HostApi method and replies with a map holding either
 * "result" or "error". Passing a null api removes the handlers on those five channels instead.
 * Calling setUp again on the same messenger replaces the earlier handlers for these channel names.
 */
package com.evtavan.konglinggu.pigeon;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the handlers for the NativeApi messages that Flutter sends to the host.
 */
public final class NativeApiSetup {
  /**
   * HostCodec encodes UserInfo as a custom type, which lets getUserInfo results cross the channel.
   */
  public static  MessageCodec<Object> getCodec() {
      return PigeonMessages.HostCodec.INSTANCE;
  }

    /**
     * Sets up an instance of `NativeApi` to handle messages through the `binaryMessenger`.
     */
  public static void setUp(BinaryMessenger binaryMessenger, PigeonMessages.HostApi api) {
      {
        final BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeApi.initFramework", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              // Arguments arrive as a list in declaration order; a bad cast throws
              // ClassCastException, which the catch below reports as an error reply.
              ArrayList<Object> args = (ArrayList<Object>) message;
              Boolean isPaidArg = (Boolean)args.get(0);
              // A null argument is turned into a NullPointerException so that it reaches Flutter
              // as an error instead of passing null into the api.
              if (isPaidArg == null) {
                throw new NullPointerException("isPaidArg unexpectedly null.");
              }
              api.initFramework(isPaidArg);
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", PigeonMessages.wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          // With no api, the handler is cleared, so messages on this channel get no native
          // handling.
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeApi.openPersonalDialog", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              Boolean isPaidArg = (Boolean)args.get(0);
              if (isPaidArg == null) {
                throw new NullPointerException("isPaidArg unexpectedly null.");
              }
              api.openPersonalDialog(isPaidArg);
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", PigeonMessages.wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeApi.popPayDialog", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              ArrayList<Object> args = (ArrayList<Object>) message;
              // The argument must decode as a Double; a value that decodes as another number type
              // fails the cast and comes back as an error.
              Double trialHourArg = (Double)args.get(0);
              if (trialHourArg == null) {
                throw new NullPointerException("trialHourArg unexpectedly null.");
              }
              api.popPayDialog(trialHourArg);
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", PigeonMessages.wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeApi.openPrivacyDialog", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              // This method takes no arguments, so the incoming message is not read.
              api.openPrivacyDialog();
              wrapped.put("result", null);
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", PigeonMessages.wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
      {
        final BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeApi.getUserInfo", getCodec());
        if (api != null) {
          channel.setMessageHandler((message, reply) -> {
            Map<String, Object> wrapped = new HashMap<>();
            try {
              // A returned UserInfo is written by HostCodec as its tagged map; a null return is
              // sent as a null result.
              wrapped.put("result", api.getUserInfo());
            }
            catch (Error | RuntimeException exception) {
              wrapped.put("error", PigeonMessages.wrapError(exception));
            }
            reply.reply(wrapped);
          });
        } else {
          channel.setMessageHandler(null);
        }
      }
    }
}
