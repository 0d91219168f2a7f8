/*
 * File helpers working on plain path strings: a folder under the app's files directory, whole-file
 * UTF-8 reads and writes, and deletion. Failures are reported as null or false instead of
 * exceptions.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Text files in UTF-8, and the record folder in app storage. */
public class FileUtils {
    /** The path of folder in the app's files directory, created when missing. */
    public static String getRecordFolder(Context c, String folder) {
        File dir = new File(c.getFilesDir(), folder);
        // The result of mkdirs is not checked, so the returned path can name a folder that could
        // not be created.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The whole file as text, or null when it cannot be read. */
    public static String readFileText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of file. With a non-empty buffer it never returns 0, so the
            // loop ends only at the end of the file.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            // The bytes are collected first and decoded once, so a multi-byte character split
            // across two reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's content with text. */
    public static boolean writeTextFile(String path, String text) {
        // FileOutputStream truncates an existing file and creates a missing one, but it does not
        // create parent folders.
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** False when path is null or the file was not deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
