package securitysdk.core.common.support.storage;

import android.os.Environment;

public final class ExternalStorageUtil {
    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
