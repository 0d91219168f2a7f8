/*
 * Builds the tab strip, the chart and the value label once, then on every layout copies the
 * current device's records into the chart and reapplies the kept tab. The frame listens to both
 * views. Selecting a tab stores its index in frameMode and switches the chart's mode. Selecting a
 * point on the chart writes that point's humidity and temperature into the label, in the unit read
 * at the last layout.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mjx.becozy.R;
import com.velbeRel.lxBecozyPro;
import com.velneRia.lxChartView;
import com.velneRia.lxDateBtnsView;
import com.velneRia.lxMjxChartView;
import com.velneRia.lxThDiyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Frame 0 of the records screen: the humidity and temperature records of the current device as
 * a chart, with day / week / month / year tabs and the selected point's values.
 */
public class ChartFrameOne extends ChartFrame implements lxDateBtnsView.OnTabSelectedListener,
        lxMjxChartView.OnChartValueSelectListener {
    private lxDateBtnsView dateTabs = null;
    private lxMjxChartView chartView = null;
    private TextView valueText = null;
    /**
     * Read again at each layout, so a unit change shows after the next refreshLayout; the value
     * label uses its symbol.
     */
    private boolean useCelsius = true;

    @Override
    protected void onCreateFrame(Context context, FrameLayout root) {
        // Each factory adds its view to root. The chart reports selections back through listener,
        // which is set right after the chart is created.
        dateTabs = lxDateBtnsView.create(context, root, this);
        chartView = lxMjxChartView.create(context, root, true);
        chartView.listener = this;
        valueText = ViewUtil.addTextView(context, root, "--", ColorUtil.getColor(context, R.color.lxMjxChartViewTxtColor), 0, null);
        chartView.updateColors();
        dateTabs.refreshTheme();
    }

    @Override
    protected void layoutFrame(float width, float height, float top) {
        // The tabs and the value label each take 6% of the height, e.g. 115 px of 1920. The chart
        // fills what is left below them.
        final float tabHeight = height * 0.06f;
        // The tabs are 80% of the width, centred by a 10% left margin.
        ViewUtil.setFrame(width * 0.1f, top, width * 0.8f, tabHeight, dateTabs);
        ViewUtil.setFrame(0, top + tabHeight, width, tabHeight, valueText);
        valueText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tabHeight * 0.4f);
        // The chart takes its data before its size, as its date menu sizes its list for the dates
        // it has; the tab selection below then spans the chart over the new size. It sorts the
        // list it is given, so it gets a copy of the device's records.
        final BleManager.BleDevice device = BleManager.getInstance().getCurrentDevice();
        final List<lxBecozyPro.RecInFo> records = new ArrayList<>();
        // With no current device, the chart gets an empty list.
        if (device != null) {
            // The copy is taken under the list's own monitor. It is a consistent snapshot only if
            // writers lock device.records too.
            synchronized (device.records) {
                records.addAll(device.records);
            }
        }
        useCelsius = lxThDiyView.loadUnit(getContext());
        chartView.setData(records, useCelsius);
        ViewUtil.setFrame(0, top + tabHeight * 2f, width, height - top - tabHeight * 2f, chartView);
        // Reapplies the kept tab after the new data and size, which also marks the tab strip's
        // selection.
        onTabSelected(dateTabs, frameMode);
    }

    @Override
    public void onTabSelected(lxDateBtnsView sender, int tabIndex) {
        // Kept, so a new layout shows the same tab.
        frameMode = tabIndex;
        sender.setSel(tabIndex);
        // The tab index is used as a ChartMode ordinal, so the tab order must follow the enum's
        // order and frameMode must stay within its range.
        chartView.setMode(lxChartView.ChartMode.values()[tabIndex]);
    }

    /** hVal is the point's humidity, cVal its temperature; bDraw tells that the point has data. */
    @Override
    public void onChartValueSelected(lxMjxChartView chartView, float hVal, float cVal, boolean bDraw) {
        // Locale.ENGLISH keeps a dot as the decimal sign. Example: 55.4 and 23.46 give "55%
        // 23.5" plus the unit symbol. Without data the label shows "--".
        valueText.setText(bDraw ? String.format(Locale.ENGLISH, "%.0f%%   %.1f%s", hVal, cVal, lxThDiyView.unitSymbol(useCelsius)) : "--");
    }
}
