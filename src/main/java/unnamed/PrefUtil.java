/*
 * Reads and writes one private preference file. put picks the typed setter from the value's
 * runtime class and falls back to its string form. get returns whatever object the file holds, so
 * callers cast it to the type they stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in the app's SharedPreferences, stored by their runtime type (Boolean, Integer, Long,
 * Float or String).
 */
public class PrefUtil {
    private static final String PREFS_NAME = "lxPrefs";

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value of key, or def when none is stored. */
    public static Object get(Context c, String key, Object def) {
        // The value keeps the type it was written with: put 5 comes back as an Integer, put 5L as
        // a Long.
        Object value = prefs(c).getAll().get(key);
        return value != null ? value : def;
    }

    public static void put(Context c, String key, Object value) {
        SharedPreferences.Editor editor = prefs(c).edit();
        // Any other type, null included, falls through to String.valueOf: a Double 1.5 is stored
        // as "1.5" and null as "null".
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else
            editor.putString(key, String.valueOf(value));
        // apply writes to disk in the background, while get sees the new value at once.
        editor.apply();
    }
}
