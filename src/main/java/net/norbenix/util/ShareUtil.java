package net.norbenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @功能描述 SharedPreferences 读写, by file name ("PASSNAME", "GPS")
 */
public class ShareUtil {

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String def) {
        return sp(context, file).getString(key, def);
    }

    public static void setString(Context context, String file, String key, String value) {
        sp(context, file).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String file, String key, int def) {
        return sp(context, file).getInt(key, def);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return sp(context, file).getBoolean(key, def);
    }
}
