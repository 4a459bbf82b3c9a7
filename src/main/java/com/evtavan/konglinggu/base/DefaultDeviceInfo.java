/*
 * Supplies device facts from Android services: the channel from manifest meta-data, the version
 * code from the package manager, and a device id that is computed once and then cached in SpUtils.
 * resolveDeviceId tries its sources in a fixed order: Android ID; then IMSI, IMEI and SIM serial
 * if phone-state permission is granted; then the InstallIdStore id; then the current time. Each
 * source sits in its own try, so a failure in one falls through to the next.
 */
package com.evtavan.konglinggu.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evtavan.konglinggu.prefs.SpUtils;

public class DefaultDeviceInfo extends DeviceInfo {

    private Context appContext;

    public DefaultDeviceInfo(Context context) {
        appContext = context;
    }

    /**
     * Yields "" if the lookup throws; a null from Settings passes through unchanged.
     */
    private static String readAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    private String resolveDeviceId(Context context) {
        try {
            String androidId = readAndroidId(context);
            // Empty IDs, IDs that parse to zero and one fixed literal are skipped; an ID that
            // passes gets the "androidId_" prefix.
            if (!TextUtils.isEmpty(androidId)
                    && !isInvalidId(androidId) && !TextUtils.equals(androidId, "9774d56d682e549c")) {
                return "androidId_" + androidId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // 先采用imsi
                String imsi = manager.getSubscriberId();
                String replaceEmptyCharId = "" + imsi;
                // Removing every '0' must leave something, so an IMSI made only of zeros falls
                // through to the IMEI.
                if (!TextUtils.isEmpty(imsi) && !isInvalidId(imsi) && !TextUtils.equals(imsi, "000000000000000") && !TextUtils.isEmpty(replaceEmptyCharId.replace("0", ""))) {
                    return "imsi_" + imsi;
                }
                // 尝试imei
                String deviceId = manager.getDeviceId();
                if (!TextUtils.isEmpty(deviceId) && !isInvalidId(deviceId)) {
                    return "imei_" + deviceId;
                }
                // 尝试sim的序列号
                String simSerialNumber = manager.getSimSerialNumber();
                if (!TextUtils.isEmpty(simSerialNumber) && !isInvalidId(simSerialNumber)) {
                    return "simNo_" + simSerialNumber;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 再尝试本地生成的安装id
            String installId = InstallIdStore.getInstallId(context);
            if (!TextUtils.isEmpty(installId) && !isInvalidId(installId)) {
                return installId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 全都失败了。只好用时间戳了
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * True only when id parses as an int equal to zero, e.g. "0" or "0000". Plain text, or a
     * number beyond int range such as a 15-digit IMEI, throws here and counts as valid.
     */
    private boolean isInvalidId(String id) {
        try {
            return 0 == Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getChannel() {
        try {
            ApplicationInfo appInfo = this.appContext.getPackageManager()
                    .getApplicationInfo(this.appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            // A missing key returns null, while a missing meta-data bundle throws and falls
            // through to "UnKnow".
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UnKnow";
    }

    @Override
    public String getDeviceId() {
        String key = "key_device_id_cache";
        // A stored non-empty id wins; otherwise one is resolved and saved, so even a timestamp
        // fallback stays fixed afterwards.
        String id = SpUtils.getInstance().getString(key, null);
        if (TextUtils.isEmpty(id)) {
            id = resolveDeviceId(appContext);
            SpUtils.getInstance().putString(key, id);
        }
        return id;
    }

    @Override
    public int getVersionCode() {
        int code = 0;
        try {
            code = this.appContext.getPackageManager()
                    .getPackageInfo(this.appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
