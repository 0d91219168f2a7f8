/*
 * Checks lxChartView's point selection in each mode and its y-axis labels against small hand-built
 * records. rec packs a date and hour into the first three bytes of a 15-byte record and six
 * humidity and temperature pairs after them. records gives three such records out of order. Tests
 * tap points on a chart framed at 1000 x 600 and read the listener's last report, one string of
 * date, label, humidity, temperature and draw flag. yLabels captures the text drawn at x 0.
 */
package com.velneRia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.almeDor.Host;
import com.mjx.becozy.R;
import com.velbeRel.lxBecozyPro.RecInFo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ViewUtil;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest
{
    private final Host host = new Host();
    private final Activity activity = host.activity;
    private final FrameLayout root = host.root;
    private String last;

    /** A 6-hour record as the device sends it: humidity hum..hum+5, temperature temp. */
    static RecInFo rec(int y, int m, int d, int h, int hum, int temp) {
        byte[] data = new byte[15];
        // Byte 0 holds year - 2020 plus bit 0 of the month in bit 7, and byte 1 holds month bits
        // 1-3 plus the day from bit 3. For 7 March 2024, byte 0 is 4 | 1 << 7 = 0x84 and byte 1 is
        // 1 | 7 << 3 = 0x39.
        data[0] = (byte) ((y - 2020) | ((m & 1) << 7));
        data[1] = (byte) (((m >> 1) & 7) | (d << 3));
        data[2] = (byte) h;
        for (int i = 0; i < 6; i++) {
            data[3 + i * 2] = (byte) (hum + i);
            data[4 + i * 2] = (byte) temp;
        }
        return new RecInFo(data, 0);
    }

    /** Day 7 of March holds blocks 00 (avg 42.5 %, 20 °C) and 06 (52.5 %, 30 °C); 15 Jan 12 h one more. */
    static List<RecInFo> records() {
        return new ArrayList<>(Arrays.asList(rec(2024, 3, 7, 6, 50, 30), rec(2024, 1, 15, 12, 60, 10),
                rec(2024, 3, 7, 0, 40, 20)));
    }

    /** Taps point idx of n on a chart placed at (x0, y0) with size w x h. */
    private void tapPoint(float x0, float y0, float w, float h, int idx, int n) {
        // Assumes a left margin of 8 % of the shorter side and n points spread over 97 % of the
        // rest. For 1000 x 600, leftX is 48, and with n = 24 the step is 952 * 0.97 / 23, about
        // 40.15.
        float leftX = Math.min(w, h) * 0.08f;
        float stepX = (w - leftX) * 0.97f / (n - 1);
        Host.tap(root, x0 + leftX + idx * stepX, y0 + h / 2);
    }

    /**
     * Keeps only the latest report as one string, so each assertion checks a single selection.
     */
    private final lxChartView.OnChartListener chartListener = new lxChartView.OnChartListener() {
        public void onCurIdxSelected(lxChartView v, long date, int idx, String label, float h, float c, boolean draw) {
            last = date + " " + label + " " + h + " " + c + " " + draw;
        }
        public void onSwipe(lxChartView v, float dx) {
        }
    };

    @Test
    public void chartReportsTheSelectedPointInEachMode() {
        lxChartView chart = lxChartView.create(activity, root);
        chart.listener = chartListener;
        chart.setRecords(records(), true);
        chart.setCurDate(2024030700);
        // Setting the date selects hour 00 of March 7, with block 00's first values, 40 and 20.
        assertEquals("2024030700 03-07 00:00 40.0 20.0 true", last);
        // Sized after its data, as the records screen does it.
        ViewUtil.setFrame(0, 0, 1000, 600, chart);
        tapPoint(0, 0, 1000, 600, 8, 24);
        // Point 8 of 24 lies in block 06, whose third slot holds 50 + 2 = 52 % at 30 °C.
        assertEquals("2024030706 03-07 08:00 52.0 30.0 true", last);

        // Day 7 is in the week of days 1-7, as the week menu labels it.
        chart.setMode(lxChartView.ChartMode.Week);
        // Week mode first reports March 1, which has no data (-1) and draw false. Point 6 is March
        // 7, whose average over both blocks is (42.5 + 52.5) / 2 = 47.5 % and 25 °C.
        assertEquals("2024030100 03-01 -1.0 -1.0 false", last);
        tapPoint(0, 0, 1000, 600, 6, 7);
        assertEquals("2024030700 03-07 47.5 25.0 true", last);

        chart.setMode(lxChartView.ChartMode.Mounth);
        tapPoint(0, 0, 1000, 600, 6, 31);
        assertEquals("2024030700 03-07 47.5 25.0 true", last);

        chart.setMode(lxChartView.ChartMode.Year);
        // Year point 0 is January, which holds only the 15 Jan record: humidity 60..65 averages
        // 62.5 % at 10 °C.
        tapPoint(0, 0, 1000, 600, 0, 12);
        assertEquals("2024010000 1 " + activity.getString(R.string.ActChart_month) + " 62.5 10.0 true", last);

        // false reads the records in Fahrenheit: 30 °C is 86 °F.
        chart.setRecords(records(), false);
        chart.setMode(lxChartView.ChartMode.Day);
        tapPoint(0, 0, 1000, 600, 8, 24);
        assertEquals("2024030706 03-07 08:00 52.0 86.0 true", last);
    }

    /** The y axis labels, bottom to top, as the chart draws them. */
    private static List<String> yLabels(View chart) {
        List<String> labels = new ArrayList<>();
        // Records every text drawn at x 0, where the y labels sit, trimmed of padding.
        chart.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (x == 0)
                    labels.add(text.trim());
            }
        });
        return labels;
    }

    @Test
    public void axisLabelsSpanTheDataAsPlottedAndTheChartDrawsWithoutItsPointer() {
        lxChartView chart = lxChartView.create(activity, root);
        ViewUtil.setFrame(0, 0, 1000, 600, chart);
        // One record down to -20 °C: the data is plotted over -30..105, in 10 grid steps.
        chart.setRecords(new ArrayList<>(Arrays.asList(rec(2024, 3, 7, 0, 40, -20))), true);
        chart.setCurDate(2024030700);
        List<String> labels = yLabels(chart);
        assertEquals(11, labels.size());
        // Labels come bottom to top, so index 0 is the lowest value and index 10 the highest.
        assertEquals("-30 105", labels.get(0) + " " + labels.get(10));
        // With pointer image 0, the chart must still draw.
        chart.setPtImg(0);
        yLabels(chart);
    }
}
