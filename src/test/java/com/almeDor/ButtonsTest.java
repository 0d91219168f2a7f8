/*
 * Drives each custom control through Host on a Robolectric activity and checks what a tap, a
 * press, a drag or a disabled state does to its colours, drawables, checked flags and listener
 * calls. Every listener appends to got, so a test reads the count or the exact order of reports
 * after each gesture. Host.put lays a control out at a set size before any touch, since touches
 * land at coordinates inside that frame. Drawables are compared by the resource they were made
 * from, through Host.res.
 */
package com.almeDor;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.becozy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ViewUtil;

import static org.junit.Assert.*;

/** Buttons, switches and the menu: what a tap, a press or a drag does. */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest
{
    /**
     * Two drawables for the off and on looks and two text colours; the tests expect GRAY in the
     * off state and CYAN in the on state.
     */
    private static final int NOR = R.mipmap.a_nor, SEL = R.mipmap.a_sel, GRAY = 0xff808080, CYAN = 0xff00ffff;
    private final Host host = new Host();
    private final List<Object> got = new ArrayList<>();

    @Test
    public void buttonSwitchesColoursAndBackgroundAndIgnoresTapsWhileDisabled() {
        // addButton already gives the button host.root as parent, so put only sizes it; at 200 by
        // 80 the tap at (100, 40) lands in its middle.
        lxBtn b = host.put(ViewUtil.addButton(host.activity, host.root, false, "En", GRAY, CYAN, v -> got.add(v)), 200, 80);
        assertEquals(GRAY, b.getCurrentTextColor());
        Host.tap(b, 100, 40);
        assertEquals(1, got.size());
        // Selecting stamps a nonzero selectTime; toggleSel returns the new state, false, and sets
        // selectTime back to 0.
        b.setSelStyle(true, NOR, SEL);
        assertTrue(b.getSel() && b.selectTime > 0);
        assertEquals(CYAN, b.getCurrentTextColor());
        assertEquals(SEL, Host.res(b.getBackground()));
        assertFalse(b.toggleSel());
        assertEquals(0, b.selectTime);
        assertEquals(NOR, Host.res(b.getBackground()));

        // While disabled the button is drawn at alpha 0.3 and a tap adds nothing, so got stays at
        // 1 until it is enabled again.
        b.setEnable(false);
        Host.tap(b, 100, 40);
        assertEquals(1, got.size());
        assertEquals(0.3f, b.getAlpha(), 0);
        b.setEnable(true);
        Host.tap(b, 100, 40);
        assertEquals(2, got.size());
    }

    @Test
    public void imageButtonSwapsImagesPreviewsThePressAndIgnoresTapsWhileDisabled() {
        lxImg i = host.put(ViewUtil.createImg(host.activity, host.root, false, NOR, SEL, false, v -> got.add(v)), 50, 50);
        assertEquals(NOR, Host.res(i.getDrawable()));
        Host.tap(i, 25, 25);
        assertEquals(1, got.size());
        assertFalse(i.getSel());   // the caller's listener decides
        assertTrue(i.toggle());
        assertEquals(SEL, Host.res(i.getDrawable()));

        i.setEnable(false);
        Host.tap(i, 25, 25);
        assertEquals(1, got.size());
        i.setEnable(true);
        // While pressed, a selected image shows NOR, and it shows SEL again on release.
        i.setPressed(true);
        assertEquals(NOR, Host.res(i.getDrawable()));
        i.setPressed(false);
        assertEquals(SEL, Host.res(i.getDrawable()));
    }

    @Test
    public void checkboxTogglesOnItsBoxOnlyAndReportsThePart() {
        lxBtnTextView c = new lxBtnTextView(host.activity);
        c.setupItem(NOR, SEL, "Remember", Gravity.START);
        // The listener gets the part tapped, 0 for the box and 1 for the label, plus the state
        // after the tap.
        c.listener = (v, part) -> got.add(part + ":" + v.getSel());
        host.put(c, 300, 50);
        Host.tapChild(c, c.getChildAt(0));
        Host.tapChild(c, c.getChildAt(1));
        // The box tap turns it on and the label tap reports 1:true without toggling, so only the
        // box changes the state; with no listener a box tap still toggles it off.
        assertEquals(Arrays.asList("0:true", "1:true"), got);
        assertEquals(SEL, Host.res(c.getChildAt(0).getBackground()));
        c.listener = null;
        Host.tapChild(c, c.getChildAt(0));
        assertFalse(c.getSel());
    }

    @Test
    public void countryButtonClampsItsLabelAndReportsTapsNotDrags() {
        lxCountryBtn c = new lxCountryBtn(host.activity);
        c.clickListener = v -> got.add(v);
        host.put(c, 400, 50);
        // Idling after each change lets the label be laid out again before its width is read: CN
        // leaves it at 150, and 300 W characters stop it at 250.
        c.setContent(R.mipmap.ic_launcher, "CN");
        Host.idle();
        TextView label = (TextView) c.getChildAt(1);
        assertEquals(150, label.getWidth());
        char[] longName = new char[300];
        Arrays.fill(longName, 'W');
        c.setText(new String(longName));
        Host.idle();
        assertEquals(250, label.getWidth());

        Host.touch(c, MotionEvent.ACTION_DOWN, 200, 25);
        assertEquals(0xffaa0000, label.getCurrentTextColor());
        Host.touch(c, MotionEvent.ACTION_UP, 200, 25);
        assertEquals(0xff333333, label.getCurrentTextColor());
        assertEquals(1, got.size());
        // A 200 pixel drag over 10 moves is not reported, so got keeps the one tap.
        Host.drag(c, 100, 300, 25, 10);
        assertEquals(1, got.size());
    }

    @Test
    public void iconLabelButtonsShowTheOnLookWhilePressedAndReportTapsNotDrags() {
        lxHTextBtn h = host.put(lxHTextBtn.create(host.activity, host.root, NOR, SEL, "Auto", GRAY, CYAN, v -> got.add(v)), 300, 100);
        TextView hLabel = (TextView) h.getChildAt(1);
        // On down the label turns CYAN and the icon SEL; up restores GRAY and reports h, yet
        // isChecked stays false, since the press look does not check it.
        Host.touch(h, MotionEvent.ACTION_DOWN, 150, 50);
        assertEquals(CYAN, hLabel.getCurrentTextColor());
        assertEquals(SEL, Host.res(((ImageView) h.getChildAt(0)).getDrawable()));
        Host.touch(h, MotionEvent.ACTION_UP, 150, 50);
        assertEquals(GRAY, hLabel.getCurrentTextColor());
        assertEquals(Arrays.asList(h), got);
        assertFalse(h.isChecked());
        Host.drag(h, 50, 250, 50, 20);
        h.setEnable(false);
        Host.tap(h, 150, 50);
        assertEquals(1, got.size());

        lxVTextBtn v = new lxVTextBtn(host.activity);
        v.setStyleAndText(NOR, SEL, "Sleep", GRAY, CYAN);
        // Here the listener does the checking, so one tap leaves v checked and its label CYAN; the
        // drag leaves it checked, and once enabled is false a tap does nothing.
        v.listener = b -> b.setChecked(!b.isChecked());
        host.put(v, 100, 120);
        Host.tap(v, 50, 60);
        assertTrue(v.isChecked());
        assertEquals(CYAN, ((TextView) v.getChildAt(1)).getCurrentTextColor());
        Host.drag(v, 10, 90, 60, 20);
        v.enabled = false;
        Host.tap(v, 50, 60);
        assertTrue(v.isChecked());
    }

    @Test
    public void lineButtonUnderlinesTheSelectionAndFreezesWhileDisabled() {
        lxLineBtn b = new lxLineBtn(host.activity);
        b.setTextAndColors("Day", GRAY, CYAN);
        b.setOnClickListener(v -> got.add(v));
        host.put(b, 200, 50);
        View line = b.getChildAt(1);
        assertEquals(View.GONE, line.getVisibility());
        b.setSel(true);
        Host.idle();
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(CYAN, ((TextView) b.getChildAt(0)).getCurrentTextColor());
        Host.tap(b, 100, 25);
        assertEquals(1, got.size());

        // While disabled, setSel(false) is ignored and isSel stays true, and taps are not reported
        // until it is enabled again.
        b.setIsEnable(false);
        b.setSel(false);
        Host.tap(b, 100, 25);
        assertTrue(b.isSel());
        assertEquals(1, got.size());
        b.setIsEnable(true);
        Host.tap(b, 100, 25);
        assertEquals(2, got.size());
    }

    @Test
    public void switchReportsIconAndRowTapsButNotDrags() {
        lxTSwitchView s = host.put(lxTSwitchView.create(host.activity, host.root, "Light", 0xffffffff, NOR, SEL,
                (v, ev) -> {
                    v.toggle();
                    got.add(ev);
                }), 400, 40);
        ImageView icon = (ImageView) s.getChildAt(0);
        assertEquals(NOR, Host.res(icon.getDrawable()));
        Host.tapChild(s, icon);
        assertTrue(s.isChecked());
        assertEquals(SEL, Host.res(icon.getDrawable()));
        Host.tap(s, 50, 20);
        Host.drag(s, 50, 250, 20, 20);
        assertEquals(Arrays.asList(1, 0), got);
        assertFalse(s.isChecked());
    }

    @Test
    public void buttonArrayReportsTheChoiceOnce() {
        lxTBtnAryView a = new lxTBtnAryView(host.activity);
        a.listener = (v, b) -> got.add(b.payload);
        a.addButton("Low", 1, "low", SEL, NOR, GRAY, CYAN, false);
        a.addButton("High", 2, "high", SEL, NOR, GRAY, CYAN, false);
        host.put(a, 600, 100);
        // The two buttons sit at child indexes 2 and 3; at 600 wide, x 500 falls on High and x 300
        // on Low.
        lxHTextBtn low = (lxHTextBtn) a.getChildAt(2), high = (lxHTextBtn) a.getChildAt(3);
        // A second tap on the button already chosen is not reported, and setSelItem(2), matching
        // the value given for High, changes the choice without calling the listener.
        Host.tap(a, 500, 50);
        Host.tap(a, 500, 50);
        assertEquals(Arrays.asList("high"), got);
        assertTrue(high.isChecked() && !low.isChecked());
        Host.tap(a, 300, 50);
        assertEquals(Arrays.asList("high", "low"), got);
        a.setSelItem(2);
        assertTrue(high.isChecked() && !low.isChecked());
        assertEquals(2, got.size());
        a.listener = null;
        Host.tap(a, 300, 50);
        assertTrue(low.isChecked());
    }

    @Test
    public void menuStepsWithinItsItems() {
        lxMenuView m = lxMenuView.create(host.activity, null, 0, true, GRAY, null);
        // With no items moveSelection returns null. With these two the selection starts on Week; a
        // step past either end returns null and stays put, and a step of 0 returns the current
        // item.
        assertNull(m.moveSelection(1));
        m.setItemArray(2, new lxMenuView.MenuItem(1, "Day", null), new lxMenuView.MenuItem(2, "Week", null));
        assertEquals("Day", m.moveSelection(-1).text);
        assertNull(m.moveSelection(-1));
        assertEquals("Week", m.moveSelection(1).text);
        assertNull(m.moveSelection(1));
        assertEquals("Week", m.moveSelection(0).text);

        lxMenuView.MenuItem day = new lxMenuView.MenuItem(1, "Day", null);
        day.selected = true;   // left from an earlier choice
        // setItems clears a selected flag left on an item, and this list starts on Month, so one
        // step back gives Week.
        m.setItems(3, Arrays.asList(day, new lxMenuView.MenuItem(2, "Week", null), new lxMenuView.MenuItem(3, "Month", null)));
        assertFalse(day.selected);
        assertEquals("Week", m.moveSelection(-1).text);
    }

    @Test
    public void menuAddedToAParentKeepsItsRowHeightAndShowsNoNullHeader() {
        lxMenuView m = lxMenuView.create(host.activity, host.root, NOR, true, GRAY, null);
        Host.idle();
        host.put(m, 300, 50);
        assertFalse(((TextView) m.getChildAt(1)).getText().toString().contains("null"));
        m.setItemArray(1, new lxMenuView.MenuItem(1, "Day", null), new lxMenuView.MenuItem(2, "Week", null));
        // After it is removed and added again, the next layout makes the menu 150 tall rather than
        // the 50 that put set.
        host.put(m, 300, 50);
        host.root.removeView(m);
        host.root.addView(m);
        Host.idle();
        assertEquals(150, m.getHeight());
    }
}
