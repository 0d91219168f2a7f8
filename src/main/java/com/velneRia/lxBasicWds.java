/*
 * Forms the base of a modal popup: a full-size overlay, hidden at first, that holds a centered,
 * rounded light-gray panel. The panel has a header strip with a title and a close button, plus an
 * empty container that subclasses fill. Geometry is derived in setLayoutParams from the explicit
 * overlay size, with panel height capped at 420 px. A close-button click and a short tap on the
 * overlay outside the panel both report action NONE to actionListener. Subclasses implement hide
 * and may add further action codes. Two helpers put a scaled bitmap as an inline image span into a
 * TextView's text.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.mjx.becozy.R;

import unnamed.CenteredImageSpan;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public abstract class lxBasicWds extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "lxBleListWds";

    public Context context = null;
    /**
     * `panel` is the rounded box, `body` is the header strip at its top, and `listContainer` is
     * the area below it that subclasses fill.
     */
    public ViewGroup panel = null;
    public ViewGroup body = null;
    public TextView titleView = null;
    public lxImg closeButton = null;
    public ViewGroup listContainer = null;
    public OnActionListener actionListener = null;
    public interface OnActionListener {
        void onAction(lxBasicWds view, int action);
    }
    public static final int COLOR_LIGHT_GRAY = 0xfff5f5f5;
    public static final int COLOR_WHITE = 0xffffffff;
    /**
     * Action code reported both for the close button and for a tap outside the panel.
     */
    public static final int NONE = 0;
    /**
     * When false, the overlay still swallows touches but reports nothing.
     */
    public boolean clickable = true;
    /**
     * Where the last ACTION_DOWN landed; on ACTION_UP it is compared with the release point to
     * tell a tap from a drag.
     */
    private PointF touchDownPoint = new PointF(0, 0);

    public lxBasicWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxBasicWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxBasicWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The panel is a child of this overlay, header and container are children of the panel, and
     * the title and close button sit in the header.
     */
    private void initViews(@NonNull Context context) {
        this.context = context;

        // outside panel.
        panel = ViewUtil.createFrame(context, this, COLOR_LIGHT_GRAY);
        // title container of panel.
        body = ViewUtil.createFrame(this.context, panel, Integer.MIN_VALUE);
        // title text of body.
        titleView = ViewUtil.createTextView(this.context, body, null, Color.BLACK, 0, null);
        // close button of body.
        closeButton = ViewUtil.createImageButton(this.context, body, false, R.mipmap.wds_close_big_nor, R.mipmap.wds_close_big_sel, this);

        // list view container of panel.
        listContainer = ViewUtil.createFrame(this.context, panel, Color.TRANSPARENT);

        // Starts hidden; isShowing reports visible only after a subclass makes it so.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    // Shows the text with its first "*1" replaced by the icon.
    public void setTextWithIcon(TextView view, int rId, String text, int area) {
        // Stays null when there is no marker, so the plain text is shown unchanged.
        SpannableString spStr = null;
        int pos;
        // Example: in "Tap *1 now", indexOf returns 4, so the span covers characters 4 to 6, which
        // are exactly the two marker characters.
        if (!TextUtils.isEmpty(text) && (pos = text.indexOf("*1")) >= 0) {
            spStr = new SpannableString(text);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rId);
            // The size passed for the bitmap is 35% of `area`, for example 35 for an area of 100.
            bitmap = CenteredImageSpan.scaleBitmap(bitmap, (int) (area * 0.35f));
            CenteredImageSpan imageSpan = new CenteredImageSpan(context, bitmap, 2);
            spStr.setSpan(imageSpan, pos, pos + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (view != null) {
            view.setText(spStr != null ? spStr : text);
        }
    }

    // Shows the icon before or after the text, in place of a "1".
    public void setIconText(TextView view, int rId, String text, int area, boolean iconRight) {
        // Example: "Search" with iconRight becomes "Search 1" and the span covers 7 to 8;
        // "Devices" without it becomes "1 Devices" and the span covers 0 to 1.
        text = iconRight ? text + " 1" : "1 " + text;
        SpannableString spStr = new SpannableString(text);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rId);
        bitmap = CenteredImageSpan.scaleBitmap(bitmap, (int) (area * 0.35f));
        CenteredImageSpan imageSpan = new CenteredImageSpan(context, bitmap, 2);
        if (iconRight) {
            spStr.setSpan(imageSpan, text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spStr.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (view != null) {
            view.setText(spStr);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            if (actionListener != null) {
                actionListener.onAction(this, NONE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning true even when not clickable keeps touches from reaching views behind the
        // overlay.
        if (!clickable) return true;

        boolean outside = false;
        // Event coordinates are relative to this overlay, and the panel is its direct child, so
        // both use the same coordinate space.
        PointF touchPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownPoint = touchPoint;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (touchPoint.x < panel.getLeft() || touchPoint.x > panel.getRight()
                        || touchPoint.y < panel.getTop() || touchPoint.y > panel.getBottom()) {
                    outside = true;
                }
                // Straight-line distance between press and release. Example: down at (10,10) and
                // up at (25,30) gives sqrt(225+400) = 25, which still counts as a tap.
                double dis = Math.sqrt(Math.pow(touchPoint.x - touchDownPoint.x, 2)
                        + Math.pow(touchPoint.y - touchDownPoint.y, 2));
                // A short tap outside the panel is reported as NONE.
                if (actionListener != null && dis <= 25 && outside) {
                    actionListener.onAction(this, NONE);
                }
                break;
            }
        }
        // Consuming every event, including those inside the panel's empty areas, keeps the popup
        // modal.
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Example: height 1000 gives 700, capped to 420, so the panel is 378 wide, the header 42
        // high, the close button 50.4 wide and the title text 16.8 px.
        float width = params.width;
        float height = params.height;
        if (width < 0 || height < 0) return;

        float panelHeight = height * 0.7f;
        panelHeight = Math.min(panelHeight, 420.0f);
        float panelWidth = panelHeight * 0.9f;

        float headerHeight = panelHeight * 0.1f;
        float closeButtonWidth = headerHeight * 1.2f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerHeight * 0.4f);

        // Centers the panel in the overlay.
        ViewUtil.setLayout((width - panelWidth) / 2, (height - panelHeight) / 2,
                panelWidth, panelHeight, panel);
        ViewUtil.setLayout(0.0f, 0, panelWidth, headerHeight, body);

        // The title is inset one header height on the left and is two header heights narrower than
        // the panel, which leaves room for the close button on the right.
        ViewUtil.setLayout(headerHeight, 0, panelWidth - headerHeight * 2, headerHeight, titleView);
        ViewUtil.setLayout(panelWidth - closeButtonWidth, 0, closeButtonWidth, headerHeight, closeButton);

        // Corner radius is half the header height, for example 21 px for a 42 px header; the
        // header and the panel use the same radius.
        float radius = headerHeight * 0.5f;
        float corners[] = new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f};
        LxUtil.setRoundedBackgroundCorners(Integer.MIN_VALUE, 0, 0, corners, body);
        LxUtil.setRoundedBackground(COLOR_LIGHT_GRAY, 0, 0, radius, panel);
    }

    /**
     * Each subclass decides how to hide itself.
     */
    public abstract void hide();

}
