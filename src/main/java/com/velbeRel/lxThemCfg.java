/*
 * Finds a theme-dependent resource id by name, appending 1 to prefix when ViewUtil.isAltTheme is
 * true and 0 otherwise, so "bg" becomes "bg1" or "bg0". Both methods build the same key and
 * lookup.
 */
package com.velbeRel;

import android.content.Context;

import java.util.Locale;

import unnamed.ViewUtil;
import androidx.annotation.NonNull;

public class lxThemCfg {
    public static int getImgColor(@NonNull Context context, String prefix) {
        final int curTheme = ViewUtil.isAltTheme(context) ? 1 : 0;
        final String key =
                String.format(Locale.ENGLISH, "%s%d", prefix, curTheme);
        return ViewUtil.getResId(context, key);
    }
    public static int getImgRid(@NonNull Context context, String prefix) {
        final int curTheme = ViewUtil.isAltTheme(context) ? 1 : 0;
        final String key =
                String.format(Locale.ENGLISH, "%s%d", prefix, curTheme);
        return ViewUtil.getResId(context, key);
    }
}
