/*
 * Reads and writes strings and ints in one private SharedPreferences file named uniwatch; a get
 * returns the given default when the key is absent.
 */
package com.hl.ylzl.uniwatch;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String NAME = "uniwatch";

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE keeps the file to this app's own user ID.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply() writes to disk in the background, and reads in the same process see the new
        // value at once.
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
