/*
 * Stores lists of lxBecozyPro.RecInFo as a JSON array of objects in a ".rec" file that
 * getRecordPath names inside the record folder for "Becozy". load replaces the caller's list with
 * the parsed entries, sorted, and save writes a list back out. Both return 0 on success and a
 * negative code that differs per failure point.
 */
package com.velbeRel;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FileUtils;
import androidx.annotation.NonNull;

public class lxRecUtil {
    private final static String TAG = "lxRecUtil";
    public final static String eRecordUsFolderKey = "Becozy";
    public final static String eRecordExtensionKey = "rec";
    public final static String eRecordExtensionPKey = ".rec";
    private lxRecUtil() {}

    private static final lxRecUtil mRec = new lxRecUtil();
    public static lxRecUtil getInstance() {
        return mRec;
    }
    /**
     * A separator is added only when the folder lacks one. For example, folder ".../recs" and name
     * "day1" give ".../recs/day1.rec".
     */
    public static String getRecordPath(@NonNull Context context, @NonNull String recordName) {
        String path = FileUtils.getRecordFolder(context, eRecordUsFolderKey);
        if (!path.endsWith(File.separator))
            path = path + File.separator;
        path += recordName + eRecordExtensionPKey;
        return path;
    }

    /**
     * Returns -1 without a path, -2 when the file text is missing or empty, and -4 when the text
     * is not a valid array. The caller's list is cleared only after text is read, so -1 and -2
     * leave it unchanged.
     */
    public static int load(@NonNull Context context, @NonNull String recordName, List<lxBecozyPro.RecInFo> list) {
        final String path = getRecordPath(context, recordName);
        if (path == null)
            return -1;
        final String txt = FileUtils.readFileText(path);
        if (TextUtils.isEmpty(txt))
            return -2;
        list.clear();
        try {
            JSONArray inFos = new JSONArray(txt);
            for (int i = 0 ; i < inFos.length() ; i ++) {
                final JSONObject fo = inFos.getJSONObject(i);
                try {

                    lxBecozyPro.RecInFo info = new lxBecozyPro.RecInFo();
                    // An entry is added only when setJson returns 0; entries that fail or throw
                    // are skipped one by one and do not stop the load.
                    if (info.setJson(fo) == 0)
                        list.add(info);
                } catch (Exception ignored) {
                }
            }
            // Sorting uses RecInFo's natural ordering, so the list comes back in the same order
            // whatever order the file holds.
            Collections.sort(list);
            return 0;
        } catch (Exception e) {
            return -4;
        }

    }

    /**
     * Returns -1 for a null or empty list without touching the file, -3 when the write fails and
     * -4 on an exception. Entries whose getJson is null are left out of the array.
     */
    public static int save(@NonNull Context context, @NonNull String recordName, List<lxBecozyPro.RecInFo> list) {
        if (list == null || list.size() == 0)
            return -1;
        final String path = getRecordPath(context, recordName);
        if (path == null)
            return -2;
        try {
            final JSONArray inFos = new JSONArray();
            for (lxBecozyPro.RecInFo info : list) {
                final JSONObject jsonObject = info.getJson();
                if (jsonObject != null)
                    inFos.put(jsonObject);
            }
            return FileUtils.writeTextFile(path, inFos.toString())? 0 : -3;
        } catch (Exception e) {
        }
        return -4;
    }
}
