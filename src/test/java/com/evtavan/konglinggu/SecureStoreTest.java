/*
 * Two tests set up stored data by hand and compare it with what the calls on a return. The first
 * works with a SharedPreferences file named secure. The second uses a JSON entry of
 * CryptoUtil-encrypted strings, kept in a system property or in a file under .SystemConfig on
 * external storage.
 */
package com.evtavan.konglinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alipay.apmobilesecuritysdk.f.a;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import securitysdk.core.common.support.crypto.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreStoredEncryptedPerKeyInTheNamedFile() {
        a.a(context, "secure", "token", "s3cret");
        assertEquals("s3cret", a.a(context, "secure", "token"));
        SharedPreferences file = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        // The raw string kept in the file is expected to differ from the value that was passed in.
        assertNotEquals("s3cret", file.getString("token", null));
        assertNull(a.a(context, "secure", "other"));

        // A blank file name and an empty key are each expected to write nothing, so the file still
        // holds its single entry.
        a.a(context, " ", "token", "x");
        a.a(context, "secure", "", "x");
        assertEquals(1, file.getAll().size());
        assertNull(a.a(context, " ", "token"));

        // Overwriting the entry with a string put in by hand is expected to make the read return
        // null instead of throwing.
        file.edit().putString("token", "bm90IHNlYWxlZCBhdCBhbGw=").commit();
        assertNull(a.a(context, "secure", "token"));
    }

    @Test
    public void globalEntryIsReadAndRewrittenByAWrite() throws Exception {
        // The entry is built with CryptoUtil.encrypt under getKey, the same form the reads are
        // expected to accept.
        String entry = new JSONObject().put("k", CryptoUtil.encrypt(CryptoUtil.getKey(), "v1")).toString();
        System.setProperty("secure.global", entry);
        assertEquals("v1", a.a("secure.global", "k"));
        assertNull(a.a("secure.global", "missing"));
        // Writing a second key must keep the first key. The property must then hold k2 in a form
        // other than the plain value.
        a.a("secure.global", "k2", "v2");
        assertEquals("v1", a.a("secure.global", "k"));
        assertEquals("v2", a.a("secure.global", "k2"));
        assertNotEquals("v2", new JSONObject(System.getProperty("secure.global")).getString("k2"));

        // Marks external storage as mounted. No property exists for secure.file, so the first read
        // is expected to use this file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/secure.file");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), entry.getBytes());
        assertEquals("v1", a.a("secure.file", "k"));
        a.a("secure.file", "k", "v2");
        // Clearing the property before the last read shows that the written value comes back from
        // the file too.
        System.clearProperty("secure.file");
        assertEquals("v2", a.a("secure.file", "k"));
    }
}
