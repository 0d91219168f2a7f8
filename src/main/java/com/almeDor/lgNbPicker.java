/*
 * Extends the platform NumberPicker with black input text, a grey selection divider and a
 * pixel-based text size, reaching private NumberPicker fields through reflection. Every addView
 * overload funnels into the three-argument one, which adds the child and then recolours it if it
 * is an EditText. Setting displayed values also reapplies the divider style, and setMInputStyle
 * reads the private input field to resize its text. In applyDividerStyle a field name that is not
 * found is simply skipped.
 */
package com.almeDor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.mjx.becozy.R;

import java.lang.reflect.Field;

public class lgNbPicker extends NumberPicker {
    private static final String TAG = "lgNbPicker";
    public lgNbPicker(Context context) {
        super(context);
    }

    public lgNbPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lgNbPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a picker in code and optionally attaches it to parent. setValue runs before
     * setMinValue, so the value is clamped against whatever minimum the picker holds at that
     * moment, not against minValue.
     */
    public static lgNbPicker create(Context ctx, ViewGroup parent, int value, int minValue, int maxValue) {
        lgNbPicker picker = new lgNbPicker(ctx);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        picker.setMinValue(minValue);
        if (parent != null) {
            parent.addView(picker);
        }
        return picker;
    }

    /**
     * Only EditText children are touched; the colour is opaque black.
     */
    private void styleEditText(View view) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(0xff000000);
        }
    }

    /**
     * Looks up a field declared on NumberPicker itself, not on this subclass, and opens it for
     * access. Any failure, such as an unknown name, is printed and yields null, so callers must
     * expect null.
     */
    public Field getPickerField(String fieldName) {
        try {
            Field f = NumberPicker.class.getDeclaredField(fieldName); //NoSuchFieldException
            f.setAccessible(true);
            return f;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void addView(View child) {
        addView(child, null);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Children added without an explicit index are appended, as ViewGroup does.
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The child is styled after super has added it, so the colour applies whichever overload
        // was called.
        super.addView(child, index, params);
        styleEditText(child);
    }

    // Overrides NumberPicker's private selection divider drawable and height via reflection.
    public void applyDividerStyle() {
        // Both loops scan the same declared-field array and stop at the first name match; a failed
        // assignment is printed and the second field is still tried.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(this, new ColorDrawable(getResources().getColor(R.color.diver_gray)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    // The int is boxed here and unboxed by reflection into the field.
                    pf.set(this, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(displayedValues);
        // Reapplies the divider style every time a new set of labels is given.
        applyDividerStyle();
    }

    public void setMInputStyle(Float textPx) {
        try {
            // Only IllegalAccessException is caught; other failures from the lookup or the cast
            // reach the caller.
            EditText et = (EditText) getPickerField("mInputText").get(this);
            // The size is in pixels. A null textPx throws NullPointerException on unboxing.
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPx.floatValue());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
