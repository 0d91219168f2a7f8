/*
 * Draws a round gauge for one device: temperature on top, humidity or a disconnected message in
 * the middle and a time below. These sit over an animated lxSinSlider whose colour follows the
 * humidity band, under a pointer image that turns endlessly. update takes the device values and
 * rewrites every text. Tapping the temperature switches between Celsius and Fahrenheit and stores
 * the choice under TEMP_UNIT_KEY, where loadUnit reads it when the next gauge is built.
 * setLayoutParams places all children from the smaller side of a concrete size, and updateText
 * uses the iconSize from that layout to size the icon shown before negative temperatures.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeRel.lxBecozyPro;
import com.mjx.becozy.R;

import java.util.Locale;

import androidx.annotation.AnyRes;
import unnamed.ColorUtil;
import unnamed.CenteredImageSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.PrefUtil;
import unnamed.ViewUtil;

public class lxThDiyView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxThDiyView";
    public static final String TEMP_UNIT_KEY = "TmpUnit";

    /**
     * Celsius passes through; otherwise the result is tmp * 1.8 + 32, so 25 gives 77 and -10 gives
     * 14.
     */
    public static float convertTemp(boolean useCelsius, float tmp) {
        return useCelsius ? tmp : (tmp * 1.8f + 32.f);
    }

    public static String unitSymbol(boolean useCelsius) {
        return useCelsius ? "℃" : "℉";
    }

    public static lxThDiyView create(Context context, ViewGroup parent) {
        lxThDiyView view = new lxThDiyView(context);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public static boolean loadUnit(@NonNull Context context) {
        // Celsius is the default both when nothing is stored and when the read throws, including a
        // failed cast to boolean.
        boolean result = true;
        try {
            result = (boolean) PrefUtil.get(context,
                    TEMP_UNIT_KEY, true);
        } catch (Exception ignored) {
        }
        return result;
    }

    //是否使用摄氏度
    private boolean celsius = true;

    private Context context = null;

    //控件
    private ImageView
            pointerImage,
            bgImage;
    private TextView
            tempText,
            humidityText,
            stateText,
            timeText;
    private lxSinSlider slider = null;
    //参数
    private boolean connected = false;
    /**
     * Raw device readings from the last update, 0 when no device was given; temperature is
     * converted only for display, through convertTemp.
     */
    private int offTime = 0;
    private int temperature = 0;
    private int humidity = 0;
    private String tempString = null;
    //布局数据
    private float minSize = 0;
    private float innerWidth = 0;
    private float ringWidth = 0;
    private float ringInset = 0;
    /**
     * Height of the temperature and time rows, set by setLayoutParams and 0 before that.
     */
    private float iconSize = 0;

    public lxThDiyView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxThDiyView(@NonNull Context context,
                       @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxThDiyView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        celsius = loadUnit(this.context);
        String unit = unitSymbol(celsius);
        // Added first so it draws beneath the images and texts. Its animation thread runs until
        // stopAnim(), and not while the gauge is detached from the window.
        addView(slider = new lxSinSlider(this.context));
        slider.setAnim(true);
        String lxDevBtmConnLostTxtStr = this.context.getString(R.string.bleDisConnect);
        //创建控件
        bgImage = ViewUtil.addImageView(
                this.context, this, R.mipmap.diy_br_bg, false);
        pointerImage = ViewUtil.addImageView(
                this.context, this, R.mipmap.diy_br_pt, false);
        tempText = ViewUtil.addTextView(
                this.context, this,"--" + unit , ColorUtil.getColor(context, R.color.lxThDiyViewTprTxtColor), 0, this);
        humidityText = ViewUtil.addTextView(
                this.context, this, "N/A%" , ColorUtil.getColor(context, R.color.lxThDiyViewHtyTxtColor), 0, null);
        stateText = ViewUtil.addTextView(
                this.context, this, lxDevBtmConnLostTxtStr , ColorUtil.getColor(context, R.color.lxThDiyViewSteTxtColor), 0, null);
        timeText = ViewUtil.addTextView(
                this.context, this, "00:00", ColorUtil.getColor(this.context, R.color.lxThDiyViewTimTxtColor), 0, null);
        //疯转动画
        RotateAnimation animation = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A linear, endlessly repeating full turn about the image's centre every 3 s.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(0);
        pointerImage.setAnimation(animation);
    }

    private int getColor() {
        int colorId;
        if (connected) {
            // Humidity below 40 and above 60 each get their own colour, and 40 to 60 inclusive
            // gets the middle one, which is also used while disconnected.
            if (humidity < 40) {
                colorId = R.color.lxThDiyViewBtmColor0;
            } else if (humidity > 60) {
                colorId = R.color.lxThDiyViewBtmColor2;
            } else {
                colorId = R.color.lxThDiyViewBtmColor1;
            }
        } else {
            colorId = R.color.lxThDiyViewBtmColor1;
        }
        return ColorUtil.getColor(context, colorId);
    }

    private void updateText() {
        String unit = unitSymbol(celsius);
        float tempt = convertTemp(celsius, temperature);
        // The converted value is rounded to no decimals, so 21 shown in Fahrenheit is 69.8 and
        // reads 70; when disconnected the text reads -- with the unit.
        tempString = (connected ? String.format(Locale.ENGLISH, "%.0f", tempt) : "--") + unit;
        if (connected && temperature < 0) {
            //负数匹配图标
            float imageSize = iconSize * 0.65f * 0.7f;
            // The two-character marker at the start is covered by a bitmap span, leaving the
            // formatted number after a space; the bitmap edge is iconSize * 0.455, 29 px when
            // iconSize is 65.
            String src = "*1 " + tempString;
            final int index = src.indexOf("*1");
            Bitmap bitmap = CenteredImageSpan.scaleBitmap(
                    BitmapFactory.decodeResource(getResources(),
                            R.mipmap.temperature_icon), (int) imageSize);
            CenteredImageSpan span = new CenteredImageSpan(context, bitmap, 2);
            SpannableString spannable = new SpannableString(src);
            spannable.setSpan(span, index, index + 2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tempText.setText(spannable);
        } else {
            tempText.setText(tempString);
        }
    }

    //开启/停止动画
    public void stopAnim(){
        slider.setAnim(false);
    }
    public void startAnim(){
        slider.setAnim(true);
    }

    public void update(lxBecozyPro dev, boolean connect) {
        // A null device counts as disconnected and zeroes every reading.
        connected = dev != null && connect;
        offTime = dev == null ? 0 : dev.mDevInFo.getOffTime();
        temperature = dev == null ? 0 : dev.mDevInFo.getCvl();
        humidity = dev == null ? 0 : dev.mDevInFo.getHvl();
        // The time row shows offTime as hours with zero minutes, so 5 reads 05:00.
        int hour = offTime;
        int minute = 0 ;
        // The slider's wave colour follows getColor, so it changes with the humidity band.
        slider.setStColor(getColor());
        updateText();
        humidityText.setText(connected ? String.format(Locale.ENGLISH, "%d%%", humidity) : "N/A");
        timeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
        //通信
        humidityText.setVisibility(connected ? VISIBLE : GONE);
        stateText.setVisibility(connected ? GONE : VISIBLE);
    }

    //刷新颜色
    public void refreshColors() {
        // Re-reads the text colours and the background image from resources, so values that now
        // resolve differently are applied.
        tempText.setTextColor(ColorUtil.getColor(context, R.color.lxThDiyViewTprTxtColor));
        stateText.setTextColor(ColorUtil.getColor(context, R.color.lxThDiyViewSteTxtColor));
        humidityText.setTextColor(ColorUtil.getColor(context, R.color.lxThDiyViewHtyTxtColor));
        timeText.setTextColor(ColorUtil.getColor(context, R.color.lxThDiyViewTimTxtColor));
        bgImage.setImageResource(R.mipmap.diy_br_bg);
    }

    @Override
    public void onClick(View v) {
        if (v == tempText) {
            // A failed save is ignored, so the new unit applies to this view while the next
            // loadUnit may still read the old one.
            celsius = !celsius;
            try {
                PrefUtil.put(context, TEMP_UNIT_KEY, celsius);
            } catch (Exception ignored){}
            updateText();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (   params.width < 0
                || params.height < 0) {
            return;
        }
        float width = params.width;
        float height = params.height;
        // Sizes come from the smaller side. For 400 x 400, iconSize is 65, the temperature row is
        // 250 wide at (75, 70), the humidity and state band is 150 tall at y 135, and the time row
        // is 200 wide at (100, 294).
        float minSize = Math.min(width, height);
        //小表圆环
        ringWidth = minSize * 0.075f;
        ringInset = ringWidth * 0.2f;
        innerWidth = width - (ringWidth - ringInset);
        iconSize = minSize * 0.1625f;
        float textLayoutX = 0.f;
        float textLayoutY = minSize * 0.3375f;
        float innerTextWidth = width;
        float innerTextHeight = minSize * 0.375f;
        float tempWidth = minSize * 0.625f;
        // The slider is a centred square of 0.89 times the height, about 356 px at 400; it scales
        // with the height rather than with minSize.
        float bodyImageWidth = height * 0.8899298f;
        this.minSize = minSize;
        ViewUtil.setFrame(
                (width - bodyImageWidth) / 2,
                (height - bodyImageWidth) / 2,
                bodyImageWidth,
                bodyImageWidth,
                slider);
        ViewUtil.setFrame(
                0, 0, width, height,
                bgImage);
        ViewUtil.setFrame(
                0.f, 0.f, width, height,
                pointerImage);
        ViewUtil.setFrame(
                (minSize - tempWidth) / 2,
                minSize * 0.175f,
                tempWidth,
                iconSize,
                tempText
        );
        // The middle band is as wide as the view and shifted by (minSize - width) / 2, which is 0
        // for a square view.
        ViewUtil.setFrame(
                (minSize - width) / 2 + textLayoutX, textLayoutY, innerTextWidth, innerTextHeight,
                humidityText);
        ViewUtil.setFrame(
                (minSize - width) / 2 + textLayoutX, textLayoutY, innerTextWidth, innerTextHeight,
                stateText);
        ViewUtil.setFrame(
                (minSize - 0.5f * minSize) / 2,
                minSize * 0.735f,
                0.5f * minSize,
                iconSize,
                timeText
        );
        // Text sizes follow the row heights. At iconSize 65 the temperature is 42.25 px and the
        // time 29.25 px; at a 150 px band the humidity is 90 px and the state 39 px.
        tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.65f);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerTextHeight * 0.26f);
        humidityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, innerTextHeight * 0.6f);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.45f);
        float shadowOffset = innerTextHeight * 0.0093f;
        // The shadow offset is about 1% of the band height, 1.4 px at 150, cast left and down with
        // a blur of 2.334 offsets.
        stateText.setShadowLayer(shadowOffset * 2.334f, -shadowOffset, shadowOffset,  0x33000000);
        // Rebuilds the temperature text so the icon before a negative reading picks up the new
        // iconSize.
        updateText();
    }
}
