package securitysdk.core.common.support.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Values in the private SharedPreferences file of the given name.
 */
public final class PrefsStore {
    public static void putAll(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
