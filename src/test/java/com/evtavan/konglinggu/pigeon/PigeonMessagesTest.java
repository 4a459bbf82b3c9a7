/*
 * Sends a getUserInfo message with a null payload on the NativeApi channel through the engine's
 * DartExecutor. The reply is checked both as raw bytes and after decoding. The raw bytes must
 * contain -128, which is 128 read as a signed byte. Decoding with NativeApiSetup's codec gives a
 * map whose result entry is a UserInfo built from the stored settings and the host device id.
 */
package com.evtavan.konglinggu.pigeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavan.konglinggu.AppHarness;
import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.model.AppSettings;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class PigeonMessagesTest extends AppHarness {

    @Test
    public void userInfoTravelsUnderTag128WithTheStoredUser() {
        AppSettings.getInstance().setWxUserUnionId("union-alice");
        AppSettings.getInstance().setWxUserName("Alice");
        AppSettings.getInstance().setPayFuncEnabled(true);
        Object[] raw = new Object[1];
        activity.getFlutterEngine().getDartExecutor().send("dev.flutter.pigeon.NativeApi.getUserInfo", null,
                bytes -> raw[0] = bytes);
        ByteBuffer bytes = (ByteBuffer) raw[0];
        byte[] all = new byte[bytes.remaining()];
        // Copying through duplicate leaves the buffer's own position untouched, so the same buffer
        // can still be decoded below.
        bytes.duplicate().get(all);
        assertTrue(Arrays.toString(all).contains("-128"));

        PigeonMessages.UserInfo info = (PigeonMessages.UserInfo) ((Map<?, ?>) NativeApiSetup.getCodec().decodeMessage(bytes)).get("result");
        Map<String, Object> fields = info.toMap();
        assertEquals("union-alice", fields.get("unionid"));
        assertEquals("Alice", fields.get("nickName"));
        assertEquals(HostRegistry.getHost().getDeviceInfo().getDeviceId(), fields.get("deviceId"));
        assertEquals(true, fields.get("payFunEnable"));
    }
}
