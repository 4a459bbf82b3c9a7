package securitysdk.core.common.support.storage;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * A global config entry: the system property of that name, else the file .SystemConfig/<name>
 * under external storage. Gives null when neither holds it.
 */
public final class GlobalConfigStore {
    public static String read(String name) {
        String value = System.getProperty(name);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        if (!ExternalStorageUtil.isAvailable()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        if (!file.isFile()) {
            return null;
        }
        try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
            byte[] buffer = new byte[(int) reader.length()];
            reader.readFully(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
