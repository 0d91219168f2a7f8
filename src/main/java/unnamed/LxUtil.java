/*
 * Static helpers shared across screens. Backgrounds are built as GradientDrawable or
 * StateListDrawable and set directly on the view. A single shared Toast is replaced on each
 * showToast. Activity starts, settings pages and the share chooser all go through the calling
 * Activity. getAppVersion reads through lxApplication.getInstance, so the application must already
 * be created. bytesToLogString logs through LogUtil.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.activity.lxApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

/**
 * General helpers: backgrounds, text colours, toasts, activities, system settings and logging of
 * byte data.
 */
public class LxUtil {
    private static final String TAG = "LxUtil";
    /**
     * Must equal the authority of the FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_AUTHORITY = "com.mjx.becozy.fileprovider";
    /**
     * One generator shared by all randomInt calls.
     */
    private static final Random random = new Random();
    /**
     * The toast shown last, kept so the next showToast or cancelToast can cancel it. It is read
     * and written without any lock.
     */
    private static Toast toast = null;

    public static void setFrameLayoutParams(float x, float y, float w, float h, View view) {
        ViewUtil.setFrame(x, y, w, h, view);
    }

    /** Size of a list row root; x and y are ignored. */
    public static void setViewSize(float x, float y, float w, float h, View view) {
        ViewUtil.setSize(w, h, view);
    }

    /**
     * Same as setViewSize; x and y are ignored here too.
     */
    public static void setListLayoutParams(float x, float y, float w, float h, View view) {
        ViewUtil.setSize(w, h, view);
    }

    /**
     * The drawable is set as the background before it is returned. The caller's later corner
     * setting therefore changes the background already in place.
     */
    private static GradientDrawable newBackground(int fill, int strokeWidth, int strokeColor, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(strokeWidth, strokeColor);
        view.setBackground(drawable);
        return drawable;
    }

    /**
     * radius is in pixels and applies to all four corners.
     */
    public static void setRoundedBackground(int fill, int strokeWidth, int strokeColor, float radius, View view) {
        newBackground(fill, strokeWidth, strokeColor, view).setCornerRadius(radius);
    }

    /** radii holds 8 values, an x/y pair for each corner from the top left, clockwise. */
    public static void setRoundedBackgroundCorners(int fill, int strokeWidth, int strokeColor, float[] radii, View view) {
        newBackground(fill, strokeWidth, strokeColor, view).setCornerRadii(radii);
    }

    /** norRes normally, preRes while pressed. */
    public static void setStateBackground(Context c, View view, int norRes, int preRes) {
        // A StateListDrawable uses the first state set that matches. The pressed entry must
        // therefore come before the empty set, which matches every state.
        StateListDrawable bg = new StateListDrawable();
        // Pressed counts only while the view is enabled; a disabled view always shows norRes.
        bg.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
                ContextCompat.getDrawable(c, preRes));
        bg.addState(new int[] {}, ContextCompat.getDrawable(c, norRes));
        view.setBackground(bg);
    }

    public static void setTextColorState(Context c, TextView view, int normal, int pressed) {
        // Same first-match rule: the pressed colour comes first and the empty set is the default.
        view.setTextColor(new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {pressed, normal}));
    }

    /**
     * The width in pixels of the current text drawn with the view's paint, as one line and without
     * padding.
     */
    public static float measureTextWidth(TextView view) {
        return view.getPaint().measureText(view.getText().toString());
    }

    /** Shows text in place of the toast still showing, if any. */
    public static void showToast(Context c, String text) {
        // Cancelling first makes a new toast replace the old one at once instead of waiting in
        // line behind it.
        cancelToast();
        // The application context keeps the toast from holding a reference to the activity.
        toast = Toast.makeText(c.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null)
            toast.cancel();
        toast = null;
    }

    /**
     * Null extras start the activity without any extras.
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null)
            intent.putExtras(extras);
        activity.startActivity(intent);
    }

    public static void startActivityWithExtras(Activity activity, Class<?> cls, Bundle extras) {
        startActivity(activity, cls, extras);
    }

    /** Opens the system page of this app's details and permissions. */
    public static void openAppSettings(Activity activity) {
        // The package URI selects this app's own details page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static void openPermissionSettings(Activity activity) {
        openAppSettings(activity);
    }

    public static boolean isLocationEnabled(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // True when either GPS or network location is switched on.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int randomInt() {
        // The bound is exclusive, so values run from 0 to Integer.MAX_VALUE - 1 and are never
        // negative.
        return random.nextInt(Integer.MAX_VALUE);
    }

    public static void hideSoftInput(Context c, EditText edit) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /** Needs the VIBRATE permission. */
    public static void vibrate(Context c, int ms) {
        Vibrator vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        // A single vibration of ms milliseconds; playFeedback passes 30 for type 2 and 10 for the
        // others.
        vibrator.vibrate(ms);
    }

    /** Whether the screen has a display cutout; false before the window is attached. */
    public static boolean hasNotch(Activity activity) {
        // Display cutouts are reported only from API 28 (Android 9); below that the answer is
        // always false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return false;
        // Null root insets mean the decor view is not attached to a window yet.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** The status bar height in pixels, or 0 when the system has none. */
    public static float getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The app's versionName, or "" when there is none. */
    public static String getAppVersion() {
        Context c = lxApplication.getInstance();
        try {
            // versionName can be null when the package defines none.
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hex (or decimal) dump of the first len bytes of data, after prefix when it is not null. The
     * text is logged and returned.
     */
    public static String bytesToLogString(String prefix, boolean hex, byte[] data, int len) {
        // copyOf pads with zeros when len is greater than data.length: 3 bytes with len 5 log two
        // extra zeros. A negative len throws.
        byte[] bytes = Arrays.copyOf(data, len);
        // The decimal form uses Arrays.toString, with bytes shown signed, e.g. [1, -2, 3].
        String text = (prefix != null ? prefix : "") + (hex ? BleManager.bytesToHex(bytes) : Arrays.toString(bytes));
        LogUtil.d(TAG, "%s", text);
        return text;
    }

    /**
     * Offers the file to other apps through a chooser, started for requestCode. False when the
     * file does not exist.
     */
    public static boolean shareFile(Activity activity, String path, String title, int requestCode) {
        File file = new File(path);
        if (!file.exists())
            return false;
        // The file must lie under a path that the provider's configuration exposes, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, FILE_AUTHORITY, file);
        Intent send = new Intent(Intent.ACTION_SEND);
        // Sent with the text/plain MIME type, whatever the file contains.
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the chosen app read the content URI without holding any storage
        // permission.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapping the intent in a chooser shows the app list even when a default app is set. The
        // result comes back to the activity with requestCode.
        activity.startActivityForResult(Intent.createChooser(send, title), requestCode);
        return true;
    }
}
