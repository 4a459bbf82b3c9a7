/*
 * Keeps a random UUID in a file as a per-install identity. getInstallId picks the external files
 * directory, or internal storage when that is unavailable, creates the file on first use, reads it
 * back and caches the text in a static field.
 */
package com.evtavan.konglinggu.base;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallIdStore {
    private static final String FILE_NAME = "CELLO_PLAYER_INSTALL";
    /**
     * Shared by all callers and only assigned inside the synchronized getInstallId.
     */
    private static String cachedInstallId = null;

    /* *
     * this id is the last resort to identify a device
     * */
    private static String readInstallId(String storageDir) {
        String content = null;
        try {
            File file = new File(storageDir, FILE_NAME);
            // Only a missing file gets a new id; an existing file, even an empty one, is read as
            // is.
            if (!file.exists()) {
                writeNewInstallId(file);
            }
            content = readFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private static String getStorageDirectory(Context context) {
        String dir = null;
        try {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                dir = externalDir.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dir == null) {
            dir = context.getFilesDir().getPath();
        }
        return dir;
    }

    public static synchronized String getInstallId(Context context) {
        // A failed read is retried once. A null result leaves the cache unset, so the next call
        // tries again, while an empty string stays cached.
        if (cachedInstallId == null) {
            cachedInstallId = readInstallId(getStorageDirectory(context));
            if (TextUtils.isEmpty(cachedInstallId)) {
                cachedInstallId = readInstallId(getStorageDirectory(context));
            }
        }
        return cachedInstallId;
    }

    private static String readFile(File file) throws IOException {
        try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
            // Reads the whole file into one array and decodes it with the platform charset.
            byte[] buffer = new byte[(int) reader.length()];
            reader.readFully(buffer);
            return new String(buffer);
        }
    }

    private static void writeNewInstallId(File file) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            String uuid = UUID.randomUUID().toString();
            outputStream.write(uuid.getBytes());
        }
    }
}
