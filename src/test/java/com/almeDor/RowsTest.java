/*
 * Checks the settings and text rows built by their create factories or constructors. Each row is
 * put into the host at a fixed size, tapped by child index or by coordinates, and its listener
 * calls are collected in got in order. The choice rows must report a tap on their current choice
 * only once, change selection silently through setSelItem and accept appended items. The text rows
 * report which part was tapped as 0 or 1. Title and label assertions compare against the app's
 * string resources.
 */
package com.almeDor;

import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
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

import static org.junit.Assert.*;

/** The settings and text rows. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest
{
    /**
     * Two image resources and an opaque cyan colour, passed to the row factories.
     */
    private static final int NOR = R.mipmap.a_nor, SEL = R.mipmap.a_sel, CYAN = 0xff00ffff;
    private final Host host = new Host();
    private final List<Object> got = new ArrayList<>();

    @Test
    public void imageChoiceRowSelectsOnceAndReportsItsAction() {
        lxIIBtnsView row = lxIIBtnsView.create(host.activity, host.root, NOR, R.string.powerTxt, NOR, SEL, CYAN,
                new lxIIBtnsView.ItemData(NOR, "low"), new lxIIBtnsView.ItemData(SEL, "high"));
        row.listener = new lxIIBtnsView.Listener() {
            @Override
            public void onActionClick(lxIIBtnsView v) {
                got.add("action");
            }

            @Override
            public void onItemSelected(lxIIBtnsView v, lxImg img) {
                got.add(img.data);
            }
        };
        host.put(row, 1000, 100);
        assertEquals("Hold to switch on/off", row.getTitle());
        // Child 5 tapped twice reports "high" once, so tapping the current choice is silent. Child
        // 2 is the action and reports after it.
        Host.tapChild(row, row.getChildAt(5));
        Host.tapChild(row, row.getChildAt(5));
        Host.tapChild(row, row.getChildAt(2));
        assertEquals(Arrays.asList("high", "action"), got);
        assertEquals("high", row.getSelItem().data);
        // setSelItem moves the selection without calling onItemSelected, as got stays at two
        // entries.
        row.setSelItem(0);
        assertEquals("low", row.getSelItem().data);
        assertEquals(2, got.size());

        // The added item becomes child 6 and shows the image given as the third argument, NOR.
        row.addItem(7, SEL, NOR);
        assertEquals(NOR, Host.res(((ImageView) row.getChildAt(6)).getDrawable()));
    }

    @Test
    public void textChoiceRowSelectsOnceAndIgnoresTapsWhileDisabled() {
        lxITBtnsView row = lxITBtnsView.create(host.activity, host.root, NOR, R.string.helpTitleTxt, 0, 0, 0xff000000, CYAN,
                R.string.ActChart_day, R.string.ActChart_week);
        row.listener = new lxITBtnsView.Listener() {
            @Override
            public void onActionClick(lxITBtnsView v) {
                got.add("action");
            }

            @Override
            public void onItemSelected(lxITBtnsView v, lxBtn item) {
                got.add(item.getText().toString());
            }
        };
        host.put(row, 1000, 100);
        // Child 2 starts gone for this row's arguments.
        assertEquals(View.GONE, row.getChildAt(2).getVisibility());
        lxBtn week = (lxBtn) row.getChildAt(5);
        // Two taps on Week report it once. Once the row is disabled, a tap on Day (child 4)
        // reports nothing.
        Host.tapChild(row, week);
        Host.tapChild(row, week);
        assertEquals(Arrays.asList("Week"), got);
        assertTrue(week.getSel());
        row.setEnable(false);
        Host.tapChild(row, row.getChildAt(4));
        assertEquals(1, got.size());
        // setSelItem still works while disabled and moves the selection to Day without a callback.
        row.setSelItem(0);
        assertTrue(((lxBtn) row.getChildAt(4)).getSel() && !week.getSel());
        // addButton appends child 6 with its own text and 0xff000000 as its current text colour;
        // refreshTitle leaves the resource labels such as Day in place.
        row.addButton("Auto", 9, "auto", CYAN, 0xff000000);
        row.refreshTitle();
        assertEquals("Day", ((lxBtn) row.getChildAt(4)).getText().toString());
        lxBtn auto = (lxBtn) row.getChildAt(6);
        assertEquals("Auto", auto.getText().toString());
        assertEquals(0xff000000, auto.getCurrentTextColor());
    }

    @Test
    public void textRowReportsRowAndActionTaps() {
        lxITTView row = lxITTView.create(host.activity, host.root, NOR, R.string.helpTitleTxt, SEL, NOR, 0, CYAN, "v1.0");
        // part is 0 for a tap on the row body and 1 for a tap on the trailing image at child 3.
        row.listener = (v, part) -> got.add(part);
        host.put(row, 1000, 100);
        assertEquals("v1.0", ((TextView) row.getChildAt(2)).getText().toString());
        // The value text at child 2 ends at the row's right edge, 1000.
        assertEquals(1000, row.getChildAt(2).getRight());
        assertEquals(NOR, Host.res(((ImageView) row.getChildAt(3)).getDrawable()));
        Host.tap(row, 400, 50);
        Host.tapChild(row, row.getChildAt(3));
        assertEquals(Arrays.asList(0, 1), got);
    }

    @Test
    public void helpItemReportsWhichRowWasTapped() {
        lxHelpItView item = new lxHelpItView(host.activity);
        item.setTexts("How to connect?", "Turn on Bluetooth.");
        item.setIdn(20);
        // In the 120-high item, a tap at y 30 reports part 0 and one at y 90 reports part 1; once
        // the listener is cleared, taps report nothing.
        item.listener = (v, part) -> got.add(part);
        host.put(item, 400, 120);
        Host.tap(item, 200, 30);
        Host.tap(item, 200, 90);
        assertEquals(Arrays.asList(0, 1), got);
        item.listener = null;
        Host.tap(item, 200, 30);
        assertEquals(2, got.size());
    }

    @Test
    public void labelValueRowStartsTheValueAfterTheLabel() {
        lxRlTextBtn row = host.put(new lxRlTextBtn(host.activity), 400, 100);
        row.setLabelValue("Version", "1.0.0");
        TextView value = (TextView) row.getChildAt(0), label = (TextView) row.getChildAt(1);
        assertEquals("1.0.0", row.getValue());
        // The value's left padding must pass the label's padding plus the label's measured text
        // width, so the value starts after the label; its right padding is 25.
        float labelEnd = label.getPaddingLeft() + label.getPaint().measureText("Version");
        assertTrue(value.getPaddingLeft() > labelEnd);
        assertEquals(25, value.getPaddingRight());
    }

    @Test
    public void numberCellShrinksOnlyTheSuffix() {
        lxShowNbView cell = host.put(new lxShowNbView(host.activity), 200, 80);
        // The title becomes a Spanned with one RelativeSizeSpan starting at index 2, just after
        // "45", that scales "%" to 0.3. A null suffix leaves plain, unspanned text.
        cell.setTitleWithSuffix("45", "%");
        cell.setText("Humidity");
        Spanned title = (Spanned) ((TextView) cell.getChildAt(0)).getText();
        RelativeSizeSpan[] spans = title.getSpans(0, title.length(), RelativeSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, title.getSpanStart(spans[0]));
        assertEquals(0.3f, spans[0].getSizeChange(), 0);
        assertEquals("Humidity", ((TextView) cell.getChildAt(1)).getText().toString());
        cell.setTitleWithSuffix("45", null);
        assertFalse(((TextView) cell.getChildAt(0)).getText() instanceof Spanned);
    }
}
