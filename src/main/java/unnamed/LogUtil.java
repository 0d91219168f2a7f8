/*
 * Every level method funnels into print, which formats the message, sends it to logcat and appends
 * a timestamped line to the log file. print is synchronized, so lines from several threads never
 * interleave within the file. The file is opened and closed on each call. log and debug log at
 * DEBUG, info at INFO and warn at WARN, matching d, i and w.
 */
package unnamed;

import android.util.Log;

import com.activity.lxApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * printf-style logging, formatted with Locale.ENGLISH. Each message goes to logcat and, when
 * lxApplication.logFilePath is set, is appended to that file as one line.
 */
public class LogUtil {
    public static void d(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    public static void log(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void debug(String tag, String format, Object... args) {
        print(Log.DEBUG, tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    /** The file line is "date time level/tag: message"; a failed write is ignored. */
    private static synchronized void print(int priority, String tag, String format, Object... args) {
        // format and args must match; a missing argument throws IllegalFormatException here,
        // before anything reaches logcat.
        String msg = String.format(Locale.ENGLISH, format, args);
        Log.println(priority, tag, msg);
        String path = lxApplication.logFilePath;
        // Until lxApplication.onCreate sets the path, messages go to logcat only.
        if (path == null)
            return;
        // The file is opened in append mode and closed after each message, so each line is written
        // out before print returns.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
            // Log.DEBUG..Log.ERROR are 3..6.
            out.write(String.format(Locale.ENGLISH, "%tF %<tT.%<tL %c/%s: %s\n",
                    System.currentTimeMillis(), "DIWE".charAt(priority - Log.DEBUG), tag, msg));
        } catch (IOException ignored) {
        }
    }
}
