/*
 * Places views by absolute frames. setFrame turns a float rectangle into FrameLayout params with
 * left and top margins; setLinearParams and setSize do the same for LinearLayout children and list
 * rows. Every factory goes through add, so each new view is attached to its parent before the
 * caller places it. Many names are aliases that forward to a single implementation. The theme
 * queries read either the configuration's night bits or AppCompat's default night mode.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.almeDor.lxBtn;
import com.almeDor.lxImg;

/**
 * View helpers: frame setters, view factories and theme queries. Each factory creates the view,
 * sets the given click listener when it is not null, adds the view to the parent and returns it.
 */
public class ViewUtil {
    /**
     * Places a view in its FrameLayout parent at (x, y) with size w x h, through left/top margins.
     * It goes through setLayoutParams, which many project views override to lay out their children.
     */
    public static void setFrame(float x, float y, float w, float h, View view) {
        // Floats are cut toward zero, e.g. 10.9 becomes 10. Adjacent frames computed from
        // fractions can therefore leave a one-pixel gap.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
        // The right and bottom margins stay 0 and no gravity is set, so the margins count from the
        // parent's top left corner.
        params.setMargins((int) x, (int) y, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Same as setFrame, like the five aliases that follow.
     */
    public static void layoutView(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }

    public static void setLayout(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }

    public static void setBounds(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }

    public static void setViewRect(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }

    public static void placeView(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }

    public static void setViewFrame(float x, float y, float w, float h, View view) {
        setFrame(x, y, w, h, view);
    }

    /** Size of a child of a LinearLayout; -2 is WRAP_CONTENT. */
    public static void setLinearParams(float w, float h, View view) {
        // Negative values pass straight through, so -1 gives MATCH_PARENT as well.
        view.setLayoutParams(new LinearLayout.LayoutParams((int) w, (int) h));
    }

    /** Size of a list row root. */
    public static void setSize(float w, float h, View view) {
        // A row root inside a ListView or GridView takes AbsListView.LayoutParams, not FrameLayout
        // or LinearLayout params.
        view.setLayoutParams(new AbsListView.LayoutParams((int) w, (int) h));
    }

    /**
     * Same as setSize.
     */
    public static void setViewSize(float w, float h, View view) {
        setSize(w, h, view);
    }

    /**
     * The listener is set only when one is given, so a null l leaves any listener the view already
     * has. The view is returned with the type it was passed in with.
     */
    private static <T extends View> T add(ViewGroup parent, T view, View.OnClickListener l) {
        if (l != null)
            view.setOnClickListener(l);
        parent.addView(view);
        return view;
    }

    /**
     * A plain coloured frame; the four aliases below make the same view for dividers and panels.
     */
    public static FrameLayout addFrameLayout(Context c, ViewGroup parent, int color) {
        FrameLayout frame = new FrameLayout(c);
        frame.setBackgroundColor(color);
        // No listener is set, so the frame does not handle clicks unless the caller adds one.
        return add(parent, frame, null);
    }

    public static FrameLayout createFrame(Context c, ViewGroup parent, int color) {
        return addFrameLayout(c, parent, color);
    }

    public static FrameLayout createDivider(Context c, ViewGroup parent, int color) {
        return addFrameLayout(c, parent, color);
    }

    public static FrameLayout createFrameLayout(Context c, ViewGroup parent, int color) {
        return addFrameLayout(c, parent, color);
    }

    public static FrameLayout addColorLayout(Context c, ViewGroup parent, int color) {
        return addFrameLayout(c, parent, color);
    }

    /** Text, no padding, no caps; align &lt; 0 start, 0 centre, &gt; 0 end, vertically centred. */
    private static <T extends TextView> T setText(T t, String text, int align) {
        // Clearing the padding lets the text use the whole frame that setFrame gives it later.
        t.setPadding(0, 0, 0, 0);
        // Buttons capitalise their text by default; this keeps the text as given, for Button as
        // well as TextView.
        t.setAllCaps(false);
        t.setText(text);
        // Example: align -1 gives START with CENTER_VERTICAL, 0 gives CENTER, and 1 gives END with
        // CENTER_VERTICAL.
        t.setGravity(align < 0 ? Gravity.START | Gravity.CENTER_VERTICAL
                : align > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        return t;
    }

    /**
     * Text, padding and gravity come first, then the colour, and then the view joins parent with
     * its listener.
     */
    public static TextView addTextView(Context c, ViewGroup parent, String text, int color, int align, View.OnClickListener l) {
        TextView t = setText(new TextView(c), text, align);
        t.setTextColor(color);
        return add(parent, t, l);
    }

    /** As the 6-argument form, with pressedColor as the text colour while pressed. */
    public static TextView addTextView(Context c, ViewGroup parent, String text, int color, int pressedColor, int align, View.OnClickListener l) {
        // The state list set here replaces the plain colour that the 6-argument form set.
        TextView t = addTextView(c, parent, text, color, align, l);
        LxUtil.setTextColorState(c, t, color, pressedColor);
        return t;
    }

    /**
     * This and the three methods below are aliases of addTextView and behave the same.
     */
    public static TextView createTextView(Context c, ViewGroup parent, String text, int color, int align, View.OnClickListener l) {
        return addTextView(c, parent, text, color, align, l);
    }

    public static TextView createTextView(Context c, ViewGroup parent, String text, int color, int pressedColor, int align, View.OnClickListener l) {
        return addTextView(c, parent, text, color, pressedColor, align, l);
    }

    public static TextView createLabel(Context c, ViewGroup parent, String text, int color, int align, View.OnClickListener l) {
        return addTextView(c, parent, text, color, align, l);
    }

    public static TextView addLabel(Context c, ViewGroup parent, String text, int color, int align, View.OnClickListener l) {
        return addTextView(c, parent, text, color, align, l);
    }

    /** A res of 0 leaves the image empty. fitXY stretches the image, else it is fitted centred. */
    public static ImageView addImageView(Context c, ViewGroup parent, int res, boolean fitXY) {
        ImageView img = new ImageView(c);
        // 0 is never a valid resource id, so the image is left empty.
        if (res != 0)
            img.setImageResource(res);
        // FIT_XY ignores the aspect ratio. FIT_CENTER keeps it and centres the image in the view's
        // frame.
        img.setScaleType(fitXY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        return add(parent, img, null);
    }

    public static ImageView createImageView(Context c, ViewGroup parent, int res, boolean fitXY) {
        return addImageView(c, parent, res, fitXY);
    }

    public static ImageView createIcon(Context c, ViewGroup parent, int res, boolean fitXY) {
        return addImageView(c, parent, res, fitXY);
    }

    /**
     * The five arguments after parent go to configure unchanged; the view is then attached with l
     * like every other factory.
     */
    public static lxImg addImg(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, boolean stateDrawable, View.OnClickListener l) {
        lxImg img = new lxImg(c);
        img.configure(sel, norRes, selRes, stateDrawable);
        return add(parent, img, l);
    }

    /**
     * Aliases of addImg with the same arguments.
     */
    public static lxImg addImgButton(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, boolean stateDrawable, View.OnClickListener l) {
        return addImg(c, parent, sel, norRes, selRes, stateDrawable, l);
    }

    public static lxImg createImg(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, boolean stateDrawable, View.OnClickListener l) {
        return addImg(c, parent, sel, norRes, selRes, stateDrawable, l);
    }

    public static lxImg createImgBtn(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, boolean stateDrawable, View.OnClickListener l) {
        return addImg(c, parent, sel, norRes, selRes, stateDrawable, l);
    }

    public static lxImg createItemImage(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, boolean stateDrawable, View.OnClickListener l) {
        return addImg(c, parent, sel, norRes, selRes, stateDrawable, l);
    }

    public static lxImg createImage(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, View.OnClickListener l) {
        // These three forms always pass true as stateDrawable.
        return addImg(c, parent, sel, norRes, selRes, true, l);
    }

    public static lxImg createImageButton(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, View.OnClickListener l) {
        return addImg(c, parent, sel, norRes, selRes, true, l);
    }

    public static lxImg createIconButton(Context c, ViewGroup parent, boolean sel, int norRes, int selRes, View.OnClickListener l) {
        return addImg(c, parent, sel, norRes, selRes, true, l);
    }

    /** norColor and selColor are the text colours of the two states. */
    public static lxBtn addButton(Context c, ViewGroup parent, boolean sel, String text, int norColor, int selColor, View.OnClickListener l) {
        lxBtn btn = new lxBtn(c);
        // The padding is cleared before styling, so the text can use the whole button.
        btn.setPadding(0, 0, 0, 0);
        // The second flag is always passed as false from here.
        btn.setTextAndStyle(sel, false, text, norColor, selColor);
        return add(parent, btn, l);
    }

    public static lxBtn createButton(Context c, ViewGroup parent, boolean sel, String text, int norColor, int selColor, View.OnClickListener l) {
        return addButton(c, parent, sel, text, norColor, selColor, l);
    }

    public static lxBtn createBtn(Context c, ViewGroup parent, boolean sel, String text, int norColor, int selColor, View.OnClickListener l) {
        return addButton(c, parent, sel, text, norColor, selColor, l);
    }

    /**
     * A plain Button, told apart from the lxBtn overloads by its parameter list. It is aligned
     * like a text view by align.
     */
    public static Button createButton(Context c, ViewGroup parent, String text, int align, View.OnClickListener l) {
        return add(parent, setText(new Button(c), text, align), l);
    }

    public static void setGradientBackground(View view, GradientDrawable.Orientation orientation, int startColor, int endColor, float radius) {
        // A two-stop gradient from startColor to endColor along orientation, with radius in pixels
        // on every corner.
        GradientDrawable drawable = new GradientDrawable(orientation, new int[] {startColor, endColor});
        drawable.setCornerRadius(radius);
        view.setBackground(drawable);
    }

    /** The mipmap id of name, or 0 when there is none. */
    public static int getResId(Context c, String name) {
        // Looks the name up among mipmaps only, so a drawable with the same name is not found.
        return c.getResources().getIdentifier(name, "mipmap", c.getPackageName());
    }

    /** mode is an AppCompatDelegate night mode; -1 follows the system. */
    public static void setScreenMode(int mode) {
        // Applies to all activities, and AppCompat may recreate activities already started so the
        // new mode shows.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static boolean isSystemNight(Context c) {
        // Masks out the night bits of uiMode; only UI_MODE_NIGHT_YES counts, not NO or UNDEFINED.
        return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isAppNight(Context c) {
        // True only when the app forces night mode. Following the system (-1) gives false even at
        // night, unlike isSystemNight.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    public static boolean isAltTheme(Context c) {
        // Same as isAppNight; c is not used.
        return isAppNight(c);
    }
}
