/*
 * Defines the data and codecs shared by both directions of the Flutter bridge. UserInfo travels as
 * a map under fixed keys. Both codecs mark it with type byte 128 before writing that map, and
 * rebuild it when they read that byte. HostApi lists what Flutter may call on the host and is
 * served through NativeApiSetup with HostCodec. CallbackApi sends calls the other way with
 * CallbackCodec and passes each reply to a Reply callback.
 */
package com.evtavan.konglinggu.pigeon;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Pigeon message types, codecs and the callback API shared with the Flutter side.
 */
public class PigeonMessages {
      /**
       * The map gives the exception's text as message and its simple class name as code, for
       * example "NullPointerException". It gives the cause plus the full stack trace as details.
       */
      static Map<String, Object> wrapError(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorMap;
    }
      
        /**
         * A plain holder of the user fields, filled in through the setters or fromMap and read
         * back only through toMap.
         */
        public static class UserInfo {
        private String unionId;

      

        public void setUnionId(String setterArg) {
          this.unionId = setterArg;
        }

        private String nickName;

      

        public void setNickName(String setterArg) {
          this.nickName = setterArg;
        }

        private String avatar;

      

        public void setAvatar(String setterArg) {
          this.avatar = setterArg;
        }

        private String deviceId;

      

        public void setDeviceId(String setterArg) {
          this.deviceId = setterArg;
        }

        private Boolean payFunEnable;

      

        public void setPayFunEnable(Boolean setterArg) {
          this.payFunEnable = setterArg;
        }

        
          /**
           * Each key is read and cast; a missing key leaves its field null, and a value of the
           * wrong type throws ClassCastException. The union id uses the key "unionid", all lower
           * case, unlike the field name.
           */
          static  UserInfo fromMap(Map<String, Object> map) {
          UserInfo fromMapResult = new UserInfo();
            Object unionId = map.get("unionid");
            fromMapResult.setUnionId((String)unionId);
          
            Object nickName = map.get("nickName");
            fromMapResult.setNickName((String)nickName);
          
            Object avatar = map.get("avatar");
            fromMapResult.setAvatar((String)avatar);
          
            Object deviceId = map.get("deviceId");
            fromMapResult.setDeviceId((String)deviceId);
          
            Object payFunEnable = map.get("payFunEnable");
            fromMapResult.setPayFunEnable((Boolean)payFunEnable);
          
          return fromMapResult;
        }

        Map<String, Object> toMap() {
          Map<String, Object> toMapResult = new HashMap<>();
          
            // These keys must match the ones in fromMap so that a map written by one side decodes
            // on the other.
            toMapResult.put("unionid", (unionId));
          
            toMapResult.put("nickName", (nickName));
          
            toMapResult.put("avatar", (avatar));
          
            toMapResult.put("deviceId", (deviceId));
          
            toMapResult.put("payFunEnable", (payFunEnable));
          
          return toMapResult;
        }
      }
    
      /**
       * Extends the standard codec with one custom type; every other value is encoded as
       * StandardMessageCodec does it.
       */
      private static class CallbackCodec extends StandardMessageCodec {
      public final static CallbackCodec INSTANCE = new CallbackCodec();
      private CallbackCodec() {}
      @Override
      protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
          // 128 is the tag that writeValue puts before a UserInfo map, and HostCodec uses the same
          // tag, so either codec reads what the other writes.
          case (byte)128: 
            return UserInfo.fromMap((Map<String, Object>) readValue(buffer));
          
          default:        
            return super.readValueOfType(type, buffer);
          
        }
      }
      @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof UserInfo) {
          // The tag byte goes before the map so that readValueOfType can tell a UserInfo from a
          // plain map.
          stream.write(128);
          writeValue(stream, ((UserInfo) value).toMap());
        } else 
{
          super.writeValue(stream, value);
        }
      }
    }
  
      /**
       * Calls into Dart from native code. Each method opens a channel on the stored messenger and
       * returns at once, and the result arrives later through the Reply.
       */
      public  static class CallbackApi {
      private final BinaryMessenger messenger;public CallbackApi(BinaryMessenger argBinaryMessenger){
        this.messenger = argBinaryMessenger;
      }
    
        /** Public interface for sending reply. */
        public interface Reply<T> {
          void reply(T reply);
        }
      static  MessageCodec<Object> getCodec() {
        return CallbackCodec.INSTANCE;
      }

      
      public void setPrivacyChecked( Reply<Void> callback) {
        final String channelName = "dev.flutter.pigeon.CallbackApi.setPrivacyChecked";
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(this.messenger, channelName, getCodec());
        // The reply content is ignored; the callback only signals that Dart has answered.
        channel.send(
            null,
            channelReply -> {
              callback.reply(null);
            });
      }
      
      public void setPaid(Boolean isPaidArg,  Reply<Void> callback) {
        final String channelName = "dev.flutter.pigeon.CallbackApi.setPaid";
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(this.messenger, channelName, getCodec());
        // Arguments go as a list in parameter order, the same layout NativeApiSetup unpacks in the
        // other direction.
        channel.send(
            new ArrayList<Object>(Arrays.asList(isPaidArg)),
            channelReply -> {
              callback.reply(null);
            });
      }
      
      public void notify(String typeArg, Map<Object, Object> dataArg,  Reply<Void> callback) {
        final String channelName = "dev.flutter.pigeon.CallbackApi.notify";
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(this.messenger, channelName, getCodec());
        channel.send(
            new ArrayList<Object>(Arrays.asList(typeArg, dataArg)),
            channelReply -> {
              callback.reply(null);
            });
      }
      
      public void isPaid( Reply<Boolean> callback) {
        final String channelName = "dev.flutter.pigeon.CallbackApi.isPaid";
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(this.messenger, channelName, getCodec());
        channel.send(
            null,
            channelReply -> {
              // The reply is cast straight to Boolean, so Dart must answer with a bool or null;
              // any other type throws ClassCastException inside this callback.
              Boolean output = (Boolean)channelReply;
              callback.reply(output);
            });
      }
      
      public void getLeftTrialHour( Reply<Double> callback) {
        final String channelName = "dev.flutter.pigeon.CallbackApi.getLeftTrialHour";
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(this.messenger, channelName, getCodec());
        channel.send(
            null,
            channelReply -> {
              // Likewise, the answer must decode as a Double or as null.
              Double output = (Double)channelReply;
              callback.reply(output);
            });
      }
    }
    /**
     * Uses the same tagging as CallbackCodec and serves the NativeApi channels; its instance is
     * the one NativeApiSetup.getCodec returns.
     */
    static  class HostCodec extends StandardMessageCodec {
      public final static HostCodec INSTANCE = new HostCodec();
      private HostCodec() {}
      @Override
      protected Object readValueOfType(byte type, ByteBuffer buffer) {
        switch (type) {
          case (byte)128: 
            return UserInfo.fromMap((Map<String, Object>) readValue(buffer));
          
          default:        
            return super.readValueOfType(type, buffer);
          
        }
      }
      @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof UserInfo) {
          stream.write(128);
          writeValue(stream, ((UserInfo) value).toMap());
        } else 
{
          super.writeValue(stream, value);
        }
      }
    }
  
      /**
       * Implemented on the native side; NativeApiSetup routes each Flutter call to one of these
       * methods, and MainActivity passes its PayPresenter as the implementation.
       */
      public    interface HostApi {
      
      void initFramework(Boolean isPaidArg);
      
      void openPersonalDialog(Boolean isPaidArg);
      
      void popPayDialog(Double trialHourArg);
      
      void openPrivacyDialog();
      
      /**
       * The only method with a return value, sent back to Flutter as the result field.
       */
      UserInfo getUserInfo();
      
    }
    
}
