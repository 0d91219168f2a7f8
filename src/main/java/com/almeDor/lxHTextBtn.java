/*
 * A horizontal button with an icon beside a text label, centred as a pair within the frame. A
 * checked flag selects between off and on icon, text colour and, once setContentWithBg has enabled
 * it, background; the content setters store these and reapply the current state through
 * setChecked. Touch shows the on look while pressed and restores the stored state on release or
 * cancel, and a release after few moves calls clickListener; the listener, not this view, decides
 * whether checked changes. Layout is recomputed whenever the size or the scales change.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxHTextBtn extends FrameLayout {

    private final static String TAG="lxVTextBtn";
    /**
     * Builds a button in code with no background swap and the icon first, and adds it to container
     * when one is given.
     */
    public static lxHTextBtn create(Context context, ViewGroup container, int nor_icon, int sel_icon, String text, int colorNor, int colorSel, HTextClickListener clickListener){
        lxHTextBtn v = new lxHTextBtn(context);
        v.clickListener = clickListener;
        v.setContentNoBg(nor_icon, sel_icon, text, colorNor, colorSel, false);
        if (container!=null) container.addView(v);
        return v;
    }

    public interface HTextClickListener {
        void onClick(lxHTextBtn view);
    }

    private Context context = null;
    private ImageView iconView = null;
    private TextView labelView = null;

    public Object payload=null;
    public int mode=-1;
    private boolean checked = false;
    private int iconOffRes =0, iconOnRes =0;
    private int textOffColor =0, textOnColor =0;
    private int bgOffRes =0, bgOnRes =0;
    private boolean hasBackground=false;

    public HTextClickListener clickListener = null;
    private boolean iconAtEnd = false;

    private float offsetX=0, offsetY=0;
    public float iconHeightScale = 0.4f, iconWidthScale = 0.55f, textScale = 1f;
    private float width = 0f;
    private float height = 0f;
    private boolean enabledFlag =true;
    private int moveCount =0;

    private void initViews(Context context){
        this.context = context;
        iconView = new ImageView(this.context);
        addView(iconView);
        labelView = new TextView(this.context);
        addView(labelView);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        labelView.setGravity(Gravity.CENTER);
    }

    public lxHTextBtn(@NonNull Context context)
    {
        super(context);
        initViews(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Background resources are applied only when hasBackground is set, so other buttons keep
     * whatever background they already have.
     */
    private void applyState(boolean check) {
        iconView.setImageResource(check?iconOnRes:iconOffRes);
        labelView.setTextColor(check?textOnColor:textOffColor);
        if(hasBackground) setBackgroundResource(check?bgOnRes:bgOffRes);
    }

    private void layoutContent(float width, float height){
        // Called with the stored size; until setLayoutParams supplies a positive size it returns
        // without laying out.
        if (width<=0 || height<=0) return;
        float iconHeight = iconHeightScale * height;
        float iconWidth = iconWidthScale * height;
        float textHeight = textScale * height;
        // The text size is set before measuring so the measured width matches it.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f*textHeight);
        float textWidth = 2f+LxUtil.measureTextWidth(labelView);
        // With height 100, width 300 and default scales the icon is 55 by 40 and the text area 100
        // tall with 33 px text; a 98 px text gives textWidth 100, so LX = (300 - 155)/2 = 72.5 and
        // the icon sits at y 30.
        float LX = (width - (textWidth + iconWidth))/2f ;
        // iconAtEnd only swaps the order; both children keep their sizes.
        if (iconAtEnd) {
            LxUtil.setFrameLayoutParams(LX, 0, textWidth, textHeight, labelView);
            LxUtil.setFrameLayoutParams(LX + textWidth, (height - iconHeight)/2f, iconWidth, iconHeight, iconView);
        }
        else {
            LxUtil.setFrameLayoutParams(LX, (height - iconHeight)/2f, iconWidth, iconHeight, iconView);
            LxUtil.setFrameLayoutParams(LX + iconWidth, 0, textWidth, textHeight, labelView);
        }
    }

    public String getLabelText(){
        // Returns an empty string rather than null when the label does not exist.
        return labelView==null?"":labelView.getText().toString();
    }

    public void setChecked(boolean check) {
        this.checked = check;
        applyState(check);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTextStyle(int textOff, int textOn){
        this.textOffColor = textOff;
        this.textOnColor = textOn;
        // Reapplies the current state so the new colours show at once.
        setChecked(this.checked);
    }

    /**
     * The first argument is the width scale, the second the height scale.
     */
    public void setScales(float widthScale, float heightScale){
        iconHeightScale = heightScale;
        iconWidthScale = widthScale;
        layoutContent(width, height);
    }
    public void setTScl(float tScl){
        textScale = tScl;
        layoutContent(width, height);
    }

    public void setIcons(int iconOff, int iconOn, int textOff, int textOn){
        this.iconOffRes = iconOff;
        this.iconOnRes = iconOn;
        this.textOffColor = textOff;
        this.textOnColor = textOn;
        setChecked(this.checked);
    }

    public void setOffsets(float x, float y){
        offsetX = x;
        offsetY = y;
        layoutContent(width, height);
    }

    public void setContentWithBg(int iconOff, int iconOn, int bgOff, int bgOn, String text, int textOff, int textOn) {
        if(iconView!=null && labelView!=null) {
            // Turns on the background swap, so every later state change also sets bgOffRes or
            // bgOnRes.
            this.hasBackground=true;
            this.bgOffRes = bgOff;
            this.bgOnRes = bgOn;
            this.iconOffRes = iconOff;
            this.iconOnRes = iconOn;
            this.textOffColor = textOff;
            this.textOnColor = textOn;
            labelView.setText(text);
            setChecked(this.checked);
        }
    }
    public void setContentNoBg(int iconOff, int iconOn, String text, int textOff, int textOn, boolean iconAtEnd) {
        if(iconView!=null && labelView!=null) {
            // Turns off the background swap; the current background is left as it is.
            this.hasBackground=false;
            this.iconAtEnd = iconAtEnd;
            this.iconOffRes = iconOff;
            this.iconOnRes = iconOn;
            this.textOffColor = textOff;
            this.textOnColor = textOn;
            labelView.setText(text);
            setChecked(this.checked);
        }
    }

    public void setText(String itemName) {
        labelView.setText(itemName);
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A disabled button consumes the event with no visual change and no click.
        if (!enabledFlag) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Restores the look of the real checked state, undoing the on look shown at press.
                applyState(checked);
                // A tap is a release after fewer than 18 counted move events.
                if (moveCount < 18 && clickListener!=null) clickListener.onClick(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                applyState(checked);
                break;
            case MotionEvent.ACTION_DOWN: {
                moveCount = 0;
                // Shows the on look as press feedback without changing checked.
                applyState(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (moveCount < 200) moveCount++;
                break;
            }
            default:
        }

        return true;
    }
    /**
     * Besides the touch flag this toggles clickability and dims to 30% alpha; setEnableTouch below
     * changes only the flag.
     */
    public void setEnable(boolean flag){
        enabledFlag = flag;
        setClickable(flag);
        setAlpha(enabledFlag?1.0f:0.3f);
    }

    public void setEnableTouch(boolean flag){
        enabledFlag = flag;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params.width >= 0 && params.height >= 0) {
            width = params.width;
            height = params.height;
            layoutContent(width, height);
        }
    }

}
