/*
 * Stores the chosen locale as a language tag under one preference key and reads it back, treating
 * an empty tag as nothing saved. isChinese checks the locale currently applied to the resources
 * instead.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

/** The app's chosen locale, saved through PrefUtil. */
public class LocaleUtil {
    private static final String KEY_LOCALE = "appLocale";

    /** The saved locale, or def when none is saved. */
    public static Locale getAppLocale(Context c, Locale def) {
        // The value is cast to String, so this key must only ever hold a string. Any other stored
        // type would throw ClassCastException.
        String tag = (String) PrefUtil.get(c, KEY_LOCALE, "");
        return tag.isEmpty() ? def : Locale.forLanguageTag(tag);
    }

    public static void setAppLocale(Context c, Locale locale) {
        PrefUtil.put(c, KEY_LOCALE, locale.toLanguageTag());
    }

    /** Whether the locale applied to the resources is Chinese. */
    public static boolean isChinese(Context c) {
        return "zh".equals(c.getResources().getConfiguration().locale.getLanguage());
    }
}
