/*
 * Checks how DeviceInfo picks and keeps the device id, and how DefaultHostContext handles services
 * and broadcasts. freshDeviceId sets ANDROID_ID and removes the cached id from SpUtils, so that
 * getDeviceId works the id out again. Without that removal, the first id would be returned for
 * every later case. The expected order of sources is ANDROID_ID, then (with READ_PHONE_STATE
 * granted) the subscriber id, then the IMEI, then the install id.
 */
package com.evtavan.konglinggu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evtavan.konglinggu.prefs.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndHostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceInfo deviceInfo = HostRegistry.getHost().getDeviceInfo();

    private String freshDeviceId(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        SpUtils.getInstance().remove("key_device_id_cache");
        return deviceInfo.getDeviceId();
    }

    @Test
    public void deviceIdComesFromTheAndroidIdAndIsKept() {
        // The id is prefixed with androidId_. Changing ANDROID_ID afterwards without clearing the
        // cache still returns abc123.
        assertEquals("androidId_abc123", freshDeviceId("abc123"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "def456");
        assertEquals("androidId_abc123", deviceInfo.getDeviceId());
        assertEquals("official", deviceInfo.getChannel());
        assertEquals(1, deviceInfo.getVersionCode());
    }

    @Test
    public void phoneIdsComeNextWithPermissionAndZerosAreRejected() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSubscriberId("460011234567890");
        // An ANDROID_ID of 0 is expected to be passed over in favour of the subscriber id. In the
        // next case, an all-zero subscriber id and the given ANDROID_ID are both passed over, so
        // the IMEI is used.
        assertEquals("imsi_460011234567890", freshDeviceId("0"));
        shadowOf(phone).setSubscriberId("0000000");
        shadowOf(phone).setDeviceId("865432109876543");
        assertEquals("imei_865432109876543", freshDeviceId("9774d56d682e549c"));
    }

    @Test
    public void installIdIsTheLastSource() {
        // With an empty ANDROID_ID and no phone permission, the id must equal InstallIdStore's
        // 36-character install id.
        String id = freshDeviceId("");
        assertEquals(36, id.length());
        assertEquals(InstallIdStore.getInstallId(app), id);
    }

    @Test
    public void servicesAreFoundByTheirExactClass() {
        DefaultHostContext host = (DefaultHostContext) HostRegistry.getHost();
        // Lookup goes by the exact registered class: a String registered under CharSequence is not
        // found under String. Registering a String under Integer is expected to throw
        // IllegalArgumentException.
        host.registerService(CharSequence.class, "service");
        assertEquals("service", host.getService(CharSequence.class));
        assertNull(host.getService(String.class));
        assertThrows(IllegalArgumentException.class, () -> host.registerService(Integer.class, "service"));
        assertSame(app, host.getContext());
    }

    @Test
    public void broadcastsReachReceiversInTheProcess() {
        HostContext host = HostRegistry.getHost();
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction() + intent.getIntExtra("code", 0));
            }
        };
        // sendAction and sendBroadcast both reach the receiver, the second with its code extra.
        // app.sendBroadcast is expected not to, which leaves two entries once the main looper is
        // idled.
        host.registerReceiver(receiver, new IntentFilter("ping"));
        host.sendAction("ping");
        host.sendBroadcast(new Intent("ping").putExtra("code", 7));
        app.sendBroadcast(new Intent("ping"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ping0", "ping7"), received);

        // After unregistering, a further sendAction must add nothing.
        host.unregisterReceiver(receiver);
        host.sendAction("ping");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.size() == 2);
    }
}
