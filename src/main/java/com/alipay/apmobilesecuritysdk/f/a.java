/*
 * Keeps small encrypted string values under a name and a key, in two separate stores. The first
 * pair of methods merges one encrypted entry into the JSON object read from GlobalConfigStore. It
 * then writes the whole object to a system property and to a file under the external storage root,
 * and the matching reader decrypts one entry from that JSON. The Context pair stores and reads the
 * same kind of encrypted token through PrefsStore under the given name. All four return quietly,
 * or return null, on blank names or keys and on any exception.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;
import android.os.Environment;

import securitysdk.core.common.support.crypto.CryptoUtil;
import securitysdk.core.common.support.storage.ExternalStorageUtil;
import securitysdk.core.common.support.storage.GlobalConfigStore;
import securitysdk.core.common.support.storage.PrefsStore;
import securitysdk.core.common.support.text.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
    /**
     * Builds the updated JSON entry, then writes it to the system property and the
     * external-storage copy stored under the given name.
     */
    public static void a(String sName, String sKey, String sData) {
        // The lock covers the read, the merge and both writes, so two calls of this method that
        // add different keys to the same name do not drop each other's entry.
        synchronized (a.class) {
            if (StringUtil.isBlank(sName)) {
                return;
            }
            if (StringUtil.isBlank(sKey)) {
                return;
            }
            try {
                String sTmp = GlobalConfigStore.read(sName);
                JSONObject oJson = new JSONObject();
                if (StringUtil.isNotBlank(sTmp)) {
                    try {
                        // Stored text that does not parse is replaced by an empty object, so the
                        // write below keeps only the new key and drops every entry that was there
                        // before.
                        oJson = new JSONObject(sTmp);
                    } catch (Exception e2) {
                        oJson = new JSONObject();
                    }
                }
                // The value is stored as a token from CryptoUtil made with the shared key, and the
                // whole JSON object is rewritten below, not just this entry.
                String sToken = CryptoUtil.encrypt(CryptoUtil.getKey(), sData);
                oJson.put(sKey, sToken);
                String sJson = oJson.toString();
                try {
                    // Anything thrown here is ignored, so the external-storage copy below is still
                    // written.
                    System.setProperty(sName, sJson);
                } catch (Throwable th) {
                }
                if (ExternalStorageUtil.isAvailable()) {
                    // The path is relative to the external storage root; for example, name "x"
                    // gives .SystemConfig/x there.
                    String sPath = ".SystemConfig" + File.separator + sName;
                    try {
                        if (ExternalStorageUtil.isAvailable()) {
                            File oConfig = new File(Environment.getExternalStorageDirectory(), sPath);
                            // Only a regular file is written. A directory at this path is left in
                            // place.
                            if (!oConfig.isDirectory()) {
                                // Parent folders are created first because Files.write does not
                                // create them and would throw, and the catch below would then
                                // swallow that error.
                                oConfig.getParentFile().mkdirs();
                                Files.write(oConfig.toPath(), sJson.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    } catch (Exception e3) {
                    }
                }
            } catch (Throwable th2) {
            }
        }
    }

    public static String a(String sName, String sKey) {
        synchronized (a.class) {
            if (StringUtil.isBlank(sName)) {
                return null;
            }
            if (StringUtil.isBlank(sKey)) {
                return null;
            }
            try {
                String sTmp = GlobalConfigStore.read(sName);
                if (StringUtil.isBlank(sTmp)) {
                    return null;
                }
                // getString throws when the key is absent, and the catch turns that, bad JSON or a
                // failed decrypt into null.
                String sValue = new JSONObject(sTmp).getString(sKey);
                if (StringUtil.isBlank(sValue)) {
                    return null;
                }
                return CryptoUtil.decrypt(CryptoUtil.getKey(), sValue);
            } catch (Throwable th) {
                return null;
            }
        }
    }

    public static void a(Context oContext, String sName, String sKey, String sData) {
        if (StringUtil.isBlank(sName)) {
            return;
        }
        if (StringUtil.isBlank(sKey)) {
            return;
        }
        if (oContext == null) {
            return;
        }
        try {
            // This variant takes no lock and does no JSON merge; only this single key is handed to
            // PrefsStore.
            String sToken = CryptoUtil.encrypt(CryptoUtil.getKey(), sData);
            Map<String, String> kvs = new HashMap<>();
            kvs.put(sKey, sToken);
            PrefsStore.putAll(oContext, sName, kvs);
        } catch (Throwable th) {
        }
    }

    public static String a(Context oContext, String sName, String sKey) {
        if (oContext == null) {
            return null;
        }
        if (StringUtil.isBlank(sName)) {
            return null;
        }
        if (StringUtil.isBlank(sKey)) {
            return null;
        }
        try {
            // An absent key comes back as the empty default and is returned as null.
            String sToken = PrefsStore.getString(oContext, sName, sKey, "");
            if (StringUtil.isBlank(sToken)) {
                return null;
            }
            return CryptoUtil.decrypt(CryptoUtil.getKey(), sToken);
        } catch (Throwable th) {
            return null;
        }
    }
}
