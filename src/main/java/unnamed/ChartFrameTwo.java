/*
 * Builds one lxHelpItView for each pair of entries in the help title and text arrays, stacked in a
 * vertical column inside a ScrollView. On layout it sizes the scroll view below the top bar and
 * gives every row the same fixed height and indent.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.almeDor.lxHelpItView;
import com.mjx.becozy.R;

/**
 * Frame 1 of the records screen: the help page, a scrolling column with one row for each control
 * of the control screen.
 */
public class ChartFrameTwo extends ChartFrame {
    private ScrollView scrollView = null;
    private LinearLayout column = null;

    @Override
    protected void onCreateFrame(Context context, FrameLayout root) {
        scrollView = new ScrollView(context);
        root.addView(scrollView);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column);
        final String[] titles = context.getResources().getStringArray(R.array.helpTitles);
        final String[] texts = context.getResources().getStringArray(R.array.helpTexts);
        // Titles and texts are paired by index, and surplus entries of the longer array are
        // dropped: 5 titles and 4 texts make 4 rows.
        for (int i = 0; i < titles.length && i < texts.length; i++) {
            final lxHelpItView item = new lxHelpItView(context);
            item.setTexts(titles[i], texts[i]);
            column.addView(item);
        }
    }

    @Override
    protected void layoutFrame(float width, float height, float top) {
        ViewUtil.setFrame(0, top, width, height - top, scrollView);
        // Each row is a quarter of the shorter side high, e.g. 270 px on a 1080 x 1920 screen.
        // Rows that do not fit scroll.
        final float rowHeight = Math.min(width, height) * 0.25f;
        // The cast holds because only help rows are ever added to column.
        for (int i = 0; i < column.getChildCount(); i++) {
            final lxHelpItView item = (lxHelpItView) column.getChildAt(i);
            // The margin is read by setLayoutParams, so it goes first.
            item.setIdn(width * 0.04f);
            ViewUtil.setLinearParams(width, rowHeight, item);
        }
    }
}
