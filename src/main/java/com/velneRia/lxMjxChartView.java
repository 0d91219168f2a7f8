/*
 * Hosts a chart, a date menu and a value label in one frame, and keeps the chart and the menu in
 * step. Picking a menu item or swiping the chart moves the chart's current date. When the chart
 * picks an entry, the label is updated and the values go to listener. setData and setMode both
 * rebuild the menu from the chart's menu list and select its first item, so the chart must hold
 * its records before the menu is read. Children are positioned only when setLayoutParams gets
 * explicit pixel sizes.
 */
package com.velneRia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbeRel.lxBecozyPro;
import com.almeDor.lxMenuView;
import com.mjx.becozy.R;

import java.util.List;

import androidx.annotation.AnyRes;
import unnamed.ColorUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxMjxChartView
        extends FrameLayout
        implements lxMenuView.OnMenuItemSelectedListener, lxChartView.OnChartListener{
    private static final String TAG = "lxMjxChartView";

    private Context context = null;
    private lxMenuView menuView = null;
    private lxChartView chartView = null;
    private TextView valueText = null;

    // 回调监听者
    public interface OnChartValueSelectListener {
        public void onChartValueSelected(lxMjxChartView chartView, float hVal, float cVal,  boolean bDraw);
    }
    public OnChartValueSelectListener listener = null;

    /**
     * Last explicit size from setLayoutParams; it stays 0 while the size is MATCH_PARENT or
     * WRAP_CONTENT.
     */
    private float width = 0f;
    private float height = 0f;
    /**
     * Shared height of the menu row and of the value label row, 70% of the top margin.
     */
    private float textRowHeight = 0f;
    private float menuWidth = 0f;






    /**
     * Hands the chart the menu item's timestamp, the same value that updateMenu and onSwipe use as
     * the chart's current date.
     */
    @Override
    public void onMenuItemSelected(lxMenuView menuV, lxMenuView.MenuItem menuItem) {
        // 改变选中日期
        chartView.setCurDate(menuItem.timestamp);
    }






    /**
     * Shows the picked entry's time label in the text row and passes hVal, cVal and bDraw on.
     * Nothing is passed on while listener is null.
     */
    @Override
    public void onCurIdxSelected(lxChartView chartV, long curIdxKey, int curIdxPos, String timeLabel, float hVal, float cVal, boolean bDraw) {
        valueText.setText(timeLabel);

        if(listener != null){
            listener.onChartValueSelected(this, hVal, cVal, bDraw);
        }
    }






    /**
     * The menu turns the swipe distance into a new selection; when it returns no item, the chart
     * keeps its date.
     */
    @Override
    public void onSwipe(lxChartView chartV, float deltaX) {
        lxMenuView.MenuItem curItem = menuView.moveSelection(deltaX);
        if(curItem != null){ chartView.setCurDate(curItem.timestamp);}
    }






    /**
     * 重要：设置数据
     * @param useCelsius 是否使用摄氏度
     */
    public void setData(List<lxBecozyPro.RecInFo> recIns, boolean useCelsius){
        // 1.设置数据
        chartView.setRecords(recIns, useCelsius);

        // 2.刷新菜单
        updateMenu();
    }






    /**
     * 选中第一个条目，显示其日期的数据
     */
    private void updateMenu(){
        // The menu list comes from the records the chart already holds, so this must run after
        // setRecords or setMode.
        List<lxMenuView.MenuItem> menus = chartView.getMenutList();

        lxMenuView.MenuItem curItem = null;
        // On a null or empty list no item is chosen, the menu gets -1 as its selected id, and the
        // chart date becomes 0.
        if(menus != null && menus.size() > 0){curItem = menus.get(0);}
        menuView.setItems((curItem != null) ? curItem.menuId : -1, menus);

        chartView.setCurDate((curItem != null) ? curItem.timestamp : 0);
    }






    /**
     * The menu is rebuilt after the mode change, which resets the selection to the first item.
     */
    public void setMode(lxChartView.ChartMode mode){
        chartView.setMode(mode);
        updateMenu();
    }





    /**
     * Reads both colors from resources on each call, so calling it again applies changed resource
     * values.
     */
    public void updateColors(){
        final int textColor = ColorUtil.getColor(context, R.color.lxMjxChartViewTxtColor);
        final int menuBgColor = ColorUtil.getColor(context, R.color.lxMjxChartViewMenuBgColor);

        valueText.setTextColor(textColor);
        menuView.setTextColor(textColor);
        menuView.setPtImg(R.mipmap.ic_triangle_dn);
        menuView.setBgColor(menuBgColor);


        chartView.refreshColors();

    }






    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes lead to a
        // layout.
        if(params.width < 0){return;}
        if(params.height < 0){return;}

        width = params.width;
        height = params.height;

        // Example for 1000x600: spaceY 60, menuWidth 330, textRowHeight 42, spaceX 30, chart
        // 940x480.
        final float spaceY = 0.1f * height;

        menuWidth = width * 0.33f;
        textRowHeight = spaceY * 0.7f;

        final float spaceX = spaceY * 0.5f;
        final float chartWidth = width - 2 * spaceX;
        final float chartHeight = height - 2 * spaceY;

        // The menu sits at the right of the top margin and is centred in it vertically: x 640, y
        // 9, size 330x42 in the example.
        ViewUtil.placeView(
                width - spaceX - menuWidth, 0 + (spaceY - textRowHeight)/2f,
                menuWidth,  textRowHeight, menuView);

        ViewUtil.placeView(
                (width - chartWidth)/2f,  0 + spaceY,
                chartWidth,
                chartHeight,
                chartView);

        // The label fills the row directly under the chart, y 540 to 582 in the example, inside
        // the 60 px bottom margin.
        ViewUtil.placeView(
                (width - chartWidth)/2f,  0 + spaceY + chartHeight,
                chartWidth,
                textRowHeight,
                valueText);

        // Text is half the row height, 21 px in the example.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textRowHeight * 0.5f);



    }












    /**
     * With a null root the view comes back unattached, and the caller must add it.
     */
    public static lxMjxChartView create(Context ctx, ViewGroup root, boolean init){
        lxMjxChartView chartView = new lxMjxChartView(ctx);

        if(root != null){ root.addView(chartView);}

        return chartView;
    }






    public lxMjxChartView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxMjxChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxMjxChartView(@NonNull Context context, @Nullable AttributeSet attrs, @AnyRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * A FrameLayout draws its children in the order they are added, so the menu, added last, draws
     * above the chart and label where they overlap.
     */
    private void initViews(Context ctx){
        context = ctx;

        final int textColor = ColorUtil.getColor(context, R.color.lxMjxChartViewTxtColor);
        final int menuBgColor = ColorUtil.getColor(context, R.color.lxMjxChartViewMenuBgColor);

        // 1.图表
        chartView = lxChartView.create(context, this);
        // This view listens to both the chart and the menu; that is how each change reaches the
        // other.
        chartView.listener = this;

        // 5.选中值
        valueText = ViewUtil.createLabel(context, this,"", textColor, 0, null);

        // 2.置顶
        menuView = lxMenuView.create(context, this, R.mipmap.ic_triangle_dn, true, textColor, null);
        menuView.setBgColor(menuBgColor);
        menuView.listener = this;


    }













}
