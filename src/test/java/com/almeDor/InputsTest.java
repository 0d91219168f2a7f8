/*
 * Puts input controls on a Host screen and checks how touches and typing change their text, input
 * type, layout and reported values. Each listener appends to got so the tests compare the exact
 * order of reports. A drag through Host.drag with one move gives a down, one move and an up, and
 * each is reported with its own state.
 */
package com.almeDor;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mjx.becozy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Text fields, the number picker and the value-by-touch controls. */
@RunWith(RobolectricTestRunner.class)
public class InputsTest
{
    private final Host host = new Host();
    private final List<Object> got = new ArrayList<>();

    @Test
    public void inputEyeShowsAndHidesThePasswordAndCrossClears() {
        lxInputView v = new lxInputView(host.activity);
        v.setType(lxInputView.InputType.PASW, "secret", "password");
        host.put(v, 300, 50);
        EditText edit = v.getEditView();
        View eye = v.findViewById(R.id.lgInputViewPwdImg), cross = v.findViewById(R.id.lgInputViewCroImg);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        // Each eye tap flips passwordVisible and swaps the variation between hidden and visible
        // password, leaving the text as it was; the cross empties it.
        Host.tapChild(v, eye);
        assertTrue(v.passwordVisible);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
        Host.tapChild(v, eye);
        assertFalse(v.passwordVisible);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals("secret", v.getText());
        Host.tapChild(v, cross);
        assertEquals("", v.getText());
    }

    @Test
    public void inputTypesKeepATextKeyboardAndOnlyPasswordsGetTheEye() {
        lxInputView v = host.put(new lxInputView(host.activity), 300, 50);
        View eye = v.findViewById(R.id.lgInputViewPwdImg), cross = v.findViewById(R.id.lgInputViewCroImg);
        for (lxInputView.InputType t : lxInputView.InputType.values()) {
            v.setType(t, "x", null);
            // Every type keeps a nonzero keyboard class, the eye shows only for PASW and the cross
            // stays visible for all of them.
            assertNotEquals(t.name(), 0, v.getEditView().getInputType() & InputType.TYPE_MASK_CLASS);
            assertEquals(t.name(), t == lxInputView.InputType.PASW ? View.VISIBLE : View.GONE, eye.getVisibility());
            assertEquals(View.VISIBLE, cross.getVisibility());
        }
    }

    @Test
    public void inputRowPlacesItsFieldAfterTheIconAndClears() {
        lxIptView row = new lxIptView(host.activity);
        row.setContent(R.mipmap.set_cross, lxInputView.InputType.TEXT, "Kitchen", "name");
        host.put(row, 400, 40);
        View input = row.getChildAt(1);
        assertEquals("Kitchen", row.getText());
        // With an icon the field starts at 44 and fills the other 356 of the 400 width; with
        // resource 0 it starts at 0.
        assertEquals(44, input.getLeft());
        assertEquals(356, input.getWidth());
        row.clear();
        assertEquals("", row.getText());

        row.setContent(0, lxInputView.InputType.NUMBER, "12", null);
        host.put(row, 400, 40);
        assertEquals(0, input.getLeft());
        assertEquals("12", row.getText());
    }

    @Test
    public void searchReportsTheTypedQueryAndTheCancel() {
        lxSearchIptView s = host.put(new lxSearchIptView(host.activity), 400, 50);
        s.listener = new lxSearchIptView.OnSearchListener() {
            @Override
            public void onQueryChanged(lxSearchIptView v, String query) {
                got.add(query);
            }

            @Override
            public void onCancel(lxSearchIptView v) {
                got.add("cancel");
            }
        };
        EditText edit = lxSearchIptView.getEditText(s);
        // Each append reports the whole query, so hu and then m give hu and hum, and a touch on
        // the field reports hum again.
        edit.append("hu");
        edit.append("m");
        Host.touch(edit, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(List.of("hu", "hum", "hum"), got);
        // Child 3 clears the field, which reports the empty query, and then reports cancel; with
        // no listener it still clears.
        Host.tapChild(s, s.getChildAt(3));
        assertEquals(List.of("hu", "hum", "hum", "", "cancel"), got);
        assertEquals("", edit.getText().toString());

        s.listener = null;
        edit.append("x");
        Host.tapChild(s, s.getChildAt(3));
        assertEquals("", edit.getText().toString());
        assertEquals(5, got.size());
    }

    @Test
    public void touchViewDragSetsTheValueWithinItsRange() {
        lgTouchView t = host.put(new lgTouchView(host.activity, null), 200, 50);
        t.value = 0.5f;
        t.listener = (value, state) -> got.add(state + ":" + Math.round(value * 100));
        // At 200 wide a 40 pixel move adds 40 / 200 = 0.2, so 0.5 becomes 0.7, and states 1, 2 and
        // 3 mark down, move and up. Drags farther out stop at 1 and 0.
        Host.drag(t, 100, 140, 25, 1);
        assertEquals(List.of("1:50", "2:70", "3:70"), got);
        Host.drag(t, 100, 400, 25, 3);
        assertEquals(1f, t.value, 0);
        Host.drag(t, 100, -400, 25, 3);
        assertEquals(0f, t.value, 0);

        // With touchEnabled false a drag from 0 to 100 reports nothing and the value stays at 0.
        t.touchEnabled = false;
        got.clear();
        Host.drag(t, 0, 100, 25, 2);
        assertTrue(got.isEmpty());
        assertEquals(0f, t.value, 0);
    }

    @Test
    public void touchViewSizedByItsParentDragsByItsWidth() {
        FrameLayout box = host.put(new FrameLayout(host.activity), 200, 50);
        lgTouchView t = new lgTouchView(host.activity, null);
        box.addView(t);
        t.value = 0.5f;
        Host.idle();
        // The view is sized by its parent rather than by put, yet it still scales the drag by its
        // laid-out width of 200.
        Host.drag(t, 100, 140, 25, 1);
        assertEquals(0.7f, t.value, 0.001f);
    }

    @Test
    public void trimSliderTapStepsAndReportsOnRelease() {
        lxTrimSlider s = host.put(new lxTrimSlider(host.activity), 400, 60);
        TextView label = s.findViewById(R.id.slidertext);
        s.listener = (slider, value) -> got.add(value);
        // Nothing is reported on down, only on release. A tap at the right steps up to 33 and a
        // tap at the left steps down, and the label shows the value less 32, so 33 reads 1 and 31
        // reads -1.
        Host.touch(s, MotionEvent.ACTION_DOWN, 300, 30);
        assertTrue(got.isEmpty());
        Host.touch(s, MotionEvent.ACTION_UP, 300, 30);
        assertEquals(List.of(33f), got);
        assertEquals("1", label.getText().toString());
        Host.tap(s, 100, 30);
        Host.tap(s, 100, 30);
        assertEquals(List.of(33f, 32f, 31f), got);
        assertEquals("-1", label.getText().toString());
    }

    @Test
    public void trimSliderClampsToItsEnds() {
        lxTrimSlider s = host.put(new lxTrimSlider(host.activity), 400, 60);
        s.listener = (slider, value) -> got.add(value);
        // From 70 a right tap reports 64 with percent 1, and from -5 a left tap reports 0,
        // labelled -32; once enabled is false, taps are not reported.
        s.setValue(70);
        Host.tap(s, 300, 30);
        assertEquals(List.of(64f), got);
        assertEquals(1f, s.getSeekPrecent(), 0);
        s.setValue(-5);
        Host.tap(s, 100, 30);
        assertEquals(List.of(64f, 0f), got);
        assertEquals("-32", ((TextView) s.findViewById(R.id.slidertext)).getText().toString());

        s.enabled = false;
        Host.tap(s, 300, 30);
        assertEquals(2, got.size());
    }
}
