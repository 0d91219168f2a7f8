/*
 * Draws a two-series line chart of high and close values taken from RecInFo records over a
 * horizontal value grid, in one of four modes: hours of a day, days of a seven-day block, days of
 * a month or months of a year. setRecords indexes the available records by their YYYYMMDDhh key
 * and fits the Y limits. setCurDate and setMode pick what to show, and every postInvalidate on
 * this view first recomputes the X columns through updateRange. dispatchDraw then draws the grid
 * and the mode's series, looking records up by date keys built from curDate and each column's
 * value. Pixel geometry is set only in setLayoutParams with exact sizes, and taps, long presses
 * and drags choose a column whose date, label and values go to the listener.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velbeRel.lxBecozyPro.RecInFo;
import com.almeDor.lxMenuView;
import com.mjx.becozy.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.annotation.AttrRes;
import unnamed.BitmapUtil;
import unnamed.ColorUtil;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxChartView extends FrameLayout implements GestureDetector.OnGestureListener {
    private static final String TAG = "lxChartView";

    /**
     * Public and directly writable, but assigning it skips the range refresh, selection reset and
     * callback that setMode performs.
     */
    public  ChartMode   mode = ChartMode.Day;
    /**
     * When false, onTouchEvent still consumes every event but neither selects columns nor feeds
     * the gesture detector.
     */
    public  boolean     touchEnabled = true;

    /**
     * Checked for null before each callback, so the chart works without one.
     */
    public OnChartListener
                listener = null;
    private Context     context = null;
    private GestureDetector
                        gestureHelper = null;

    /**
     * Marker bitmap drawn below the selected column's label; when null, only the dashed selection
     * line is drawn.
     */
    private Bitmap ptImage = null;

    /**
     * ARGB defaults that refreshColors replaces with theme resources; the draw methods apply them
     * to the paints on every frame, so a change needs only a redraw.
     */
    private int normalTextColor = 0x9995948b;
    private int selectedTextColor = 0xcc95948b;
    private int hLineColor = 0xff8fd3f4;
    private int cLineColor = 0xff96948b;
    private int hGradColor = 0x338fd3f4;
    private int cGradColor = 0x3396948b;
    private int lineColor = 0x3396948b;
    private int curLineColor = 0xffc4c3be;


    // 自动处理Y轴

    private int gridCount = 10;
    /**
     * Grid spacing in value units chosen by setYLimits; after its first call this is a positive
     * multiple of 5.
     */
    private int yStep = 0;
    private float yMin = 0;           //! yMin 相对数轴下刻度
    private float yMax = 100;         //! yMax 向上取一个刻度
    /**
     * Number of X columns, set by setRange; indexAt and each draw loop walk up to this many
     * positions.
     */
    private int pointCount = 12;  //! 默认 12 个点
    // X轴标定点
    private float startValue = 0.0f;
    /**
     * Read only inside setRange to derive valueStep.
     */
    private float endValue = 100.0f;
    // 每个 数轴标定点
    private float valueStep = 0.0F;

    /**
     * Pixel size copied from exact layout params; stays 0 until setLayoutParams receives a
     * non-negative width and height, and setPtImg tests it to decide whether to scale.
     */
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;
    // 左右,上下 padding
    private float leftX = 0.0f;
    /**
     * Pixel margins from setLayoutParams: topPad and leftX are 10% and 8% of the smaller view
     * side, and bottomY and rightX mirror them from the far edges, so leftX + rightX equals
     * viewWidth.
     */
    private float topPad = 0.0f;
    private float bottomY = 0.0f; //! 底部 y 值 = h - topPad
    private float rightX = 0.0f;  //! 右侧 x 值 = w - leftX

    /**
     * Vertical pixel span of the value range: yMin maps to bottomY and yMax to bottomY -
     * chartHeight, leaving 5% of bottomY above the top grid line.
     */
    private float chartHeight = 0.0f; //! 实际绘制区高度
    /**
     * Horizontal span from the first column at leftX to the last; setRange divides it into
     * pointCount - 1 gaps.
     */
    private float chartWidth = 0.0f; //! 实际绘制区宽度

    /**
     * Target edge length passed to BitmapUtil.scaleBitmap, 60/70 of ptWidth; for a 1000x500 view
     * ptWidth is 16 and this is about 13.7, truncated to 13 when used.
     */
    private float ptDrawSize = 0.0f;

    /**
     * Width used to centre the marker bitmap under the selected column: 40% of the smaller of
     * leftX and topPad.
     */
    private float ptWidth = 0.0f;

    // Grid
    private float gridStepY = 0.0f;
    // X 轴
    private float stepX = 0.0f;

    /**
     * Label text size, recomputed in drawChart as a third of one grid row; selected X labels use
     * 1.5 times this size.
     */
    private float textSize = 0.0f;

    /**
     * Shared paints are changed while drawing: text size and colour change per label, and
     * fillPaint gets a new gradient shader for each filled area.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Series paths are reused between frames and reset at the start of each draw method; fill
     * paths start on the baseline so that closing them yields an area under the line.
     */
    private final Path hLinePath = new Path();
    private final Path hFillPath = new Path();
    private final Path cLinePath = new Path();
    private final Path cFillPath = new Path();

    // selected index
    private int selectedIndex = 0;
    private PointF lastTouch = new PointF(0.0f, 0.0f);
    /**
     * Index last reported to the listener; ACTION_DOWN sets it to -1 so the first selection of
     * each gesture is reported, even on the same column.
     */
    private int lastIndex = -1;
    /**
     * True once the gesture counts as a long press, either from onLongPress or from a drag still
     * running 350 ms after the finger went down; only then do moves change the selection.
     */
    private boolean longPressed = false;
    /**
     * Time of the last onDown in milliseconds, compared against the 350 ms thresholds in onFling
     * and onScroll.
     */
    private long downTime = 0;
    // 图表数据与相关属性
    private Map<Long, RecInFo> recordMap = new HashMap<Long, RecInFo>();
    /**
     * The caller's list itself, sorted in place by setRecords and used unfiltered for the menu.
     */
    private List<RecInFo> records = null;
    private boolean useCelsius = true;  //! 是否使用摄氏度

    /**
     * setCurDate clears the hour digits, so 2017010206 is stored as 2017010200; 0 means no date,
     * which makes notifySelection return early and the draw methods plot no series.
     */
    private long curDate = 0; // format: YYYYMMDDhh like: 2017010206

    /**
     * One plotted sample; the -1 values with drawable false mean no data, and the listener
     * receives them unchanged in that case.
     */
    static public class DataPoint {
        public float high = -1;
        public float close = -1;
        public boolean drawable = false;

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "DwRecInFo:{h:%.1f  c:%.1f  bDraw:%d}", high, close, drawable ? 1 : 0);
        }
    }

    /**
     * Calendar months are zero-based, hence m - 1, and m below 1 is treated as January. Rolling
     * DAY_OF_MONTH back from the 1st wraps to the month's last day without changing the month,
     * e.g. y 2016 and m 2 give 29.
     */
    static public int daysInMonth(int y, int m) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, Math.max(1, m) - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        cal.roll(Calendar.DAY_OF_MONTH, -1);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Averages the records at hours 0, 6, 12 and 18 of the day in date, after clearing its hour
     * digits; e.g. 2017010214 looks up 2017010200, 2017010206, 2017010212 and 2017010218. Only
     * available records count; with none of them, or with date 0, the empty point is returned.
     */
    private DataPoint dayAverage(long date) {
        DataPoint d = new DataPoint();
        date = (date / 100) * 100;

        if (date != 0) {
            long startTime = date;
            int hourCount = 0;
            float hSum = 0,cSum = 0;

            for (int h = 0; h < 24; h += 6) {
                date = startTime + h;
                RecInFo rd = recordMap.get(date);

                if (rd != null && rd.bAvailable()) {
                    hSum += rd.getVagHvl();
                    cSum += rd.getVagCvl(useCelsius);

                    hourCount++;
                }
            }

            if (hourCount != 0) {
                d.high = hSum / hourCount;
                d.close = cSum / hourCount;
                d.drawable = true;
            }
        }

        return d;
    }

    /**
     * Reads one slot of the record stored under the block key date. In Day mode, column idx uses
     * key curDate + (idx / 6) * 6 and slot idx % 6, so column 14 reads slot 2 of the block keyed
     * at hour 12. A missing record, a missing slot or a slot whose bDraw is false gives the empty
     * point.
     */
    private DataPoint getHourEntry(long date, int h, boolean debug) {
        DataPoint d = new DataPoint();

        if (date != 0) {
            RecInFo rd = recordMap.get(date);
            RecInFo.It slot = null;

            if (rd != null) {
                slot = rd.getIt(h);
            }

            if (slot != null && slot.bDraw()) {
                d.high = slot.getH();
                d.close = slot.getC(useCelsius);
                d.drawable = true;

            }
        }

        return d;
    }

    /**
     * Averages every available record of the month in date over days 1 to daysInMonth and hours 0,
     * 6, 12 and 18, giving each record equal weight rather than averaging the daily averages. For
     * 2017020000 the year is 2017 and the month 2, so 28 days are scanned in up to 112 lookups. A
     * zero year-month part returns the empty point.
     */
    private DataPoint monthAverage(long date) {
        DataPoint d = new DataPoint();
        long startTime = (date / 10000) * 10000, curTime = startTime;

        if (startTime != 0) {
            int year = (int)(startTime / 1000000);
            int month = (int)((startTime / 10000) % 100);
            int days = daysInMonth(year, month);
            int hourCount = 0;
            float hSum = 0,cSum = 0;

            for (int i = 0; i < days; i++) {
                long nDate = (i + 1) * 100 + curTime;

                for (int h = 0; h < 24; h += 6) {
                    RecInFo rd = recordMap.get(nDate + h);

                    if (rd == null || !rd.bAvailable()) {
                        continue;
                    }

                    hSum += rd.getVagHvl();
                    cSum += rd.getVagCvl(useCelsius);

                    hourCount++;
                }
            }

            if (hourCount != 0) {
                d.high = hSum / hourCount;
                d.close = cSum / hourCount;
                d.drawable = true;
            }
        }

        return d;
    }

    /**
     * Returns the column whose x position is nearest to x, by a linear scan from leftX in stepX
     * steps. Ties go to the later column because of <=: with leftX 40 and stepX 40, x 60 is 20
     * from both column 0 and column 1, and column 1 is picked. Columns farther than rightX are
     * never picked, and -1 means none qualified, which hides the selection marker when drawn.
     */
    private int indexAt(float x) {
        int nIdx = -1;
        float left = leftX, d, dis = rightX;

        for (int idx = 0; idx < pointCount; idx++, left += stepX) {
            d = Math.abs(x - left);

            if (d <= dis) {
                dis = d;
                nIdx = idx;
            }
        }

        return nIdx;
    }

    /**
     * Builds a chart and attaches it to vg when vg is not null; the view has no geometry until it
     * receives exact layout params.
     */
    static public lxChartView create(Context context, ViewGroup vg) {
        final lxChartView view = new lxChartView(context);

        if (vg != null) {
            vg.addView(view);
        }

        return view;
    }


    /**
     * Each constructor finishes with init, so all three paths set up the gesture detector, the
     * marker and the paints.
     */
    public lxChartView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxChartView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets the fixed paint styles; the colours set here are defaults that the draw methods
     * overwrite per frame. The dash pattern draws 5 px and skips 10 px, and the 8 px series stroke
     * sets the half-width by which drawLowArea and drawHighArea widen their clip.
     */
    private void initPaints() {
        gridPaint.setColor(lineColor);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2.0f);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        curLinePaint.setColor(curLineColor);
        curLinePaint.setAntiAlias(true);
        curLinePaint.setStyle(Paint.Style.STROKE);
        curLinePaint.setStrokeWidth(3.0f);
        curLinePaint.setStrokeCap(Paint.Cap.ROUND);
        curLinePaint.setStrokeJoin(Paint.Join.ROUND);
        curLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 10}, 0));

        strokePaint.setColor(0xff95948b);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8.0f);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint.setColor(0xffb6b6b6);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0.0f);

        textPaint.setColor(0x6695948b);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(30);

        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    /**
     * Runs once per instance; the marker is loaded before any layout size is known, so it stays
     * unscaled until setLayoutParams shrinks it.
     */
    private void init(Context context) {
        this.context = context;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        gestureHelper = new GestureDetector(context, this);

        setPtImg(R.mipmap.ic_triangle_up);

        initPaints();
    }

    /**
     * Reloads the marker and every colour from the current resources; the paints are recoloured
     * during drawing, so postInvalidate is enough to apply them.
     */
    public void refreshColors() {
        setPtImg(R.mipmap.ic_triangle_up);

        normalTextColor = ColorUtil.getColor(context, R.color.lxChartViewNorTextColor);
        selectedTextColor = ColorUtil.getColor(context, R.color.lxChartViewSelTextColor);

        hLineColor = ColorUtil.getColor(context, R.color.lxChartViewHlineColor);
        cLineColor = ColorUtil.getColor(context, R.color.lxChartViewClineColor);

        hGradColor = ColorUtil.getColor(context, R.color.lxChartViewHgdlineColor);
        cGradColor =  ColorUtil.getColor(context, R.color.lxChartViewCgdlineColor);

        lineColor = ColorUtil.getColor(context, R.color.lxChartViewLineColor);
        curLineColor = ColorUtil.getColor(context, R.color.lxChartViewCurLineColor);

        postInvalidate();
    }

    /**
     * A resId of 0 clears the marker. The decoded bitmap is scaled to ptDrawSize only once the
     * layout size is known; before that the full-size bitmap is kept and setLayoutParams scales it
     * later. Any exception while reading leaves ptImage as it was.
     */
    public void setPtImg(int resId) {
        if (resId == 0) {
            ptImage = null;
            return;
        }

        try (InputStream in = getResources().openRawResource(resId)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // 布局尺寸确定后按指示图大小缩放
            ptImage = (viewWidth > 0 && viewHeight > 0) ? BitmapUtil.scaleBitmap(bitmap, (int)ptDrawSize) : bitmap;
        } catch (Exception e) {
        }
    }

    /**
     * Derives all pixel geometry from exact sizes only; MATCH_PARENT and WRAP_CONTENT are
     * negative, so such params leave the previous geometry in place.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams p) {
        super.setLayoutParams(p);

        if (p.width >= 0 && p.height >= 0) {
            viewWidth = p.width;
            viewHeight = p.height;

            // For a 1000x500 view, lowerPad is 500, topPad 50, leftX 40, bottomY 450 and rightX
            // 960; chartHeight becomes 427.5 and chartWidth 931.2.
            float lowerPad = Math.min(viewWidth, viewHeight);
            topPad = lowerPad * 0.10f;

            leftX = lowerPad * 0.08f;
            bottomY = viewHeight - topPad;
            rightX = viewWidth - leftX;

            ptWidth = Math.min(leftX, topPad) * 0.4f;

            ptDrawSize = ptWidth * (60f / 70f);
            // Rescales the current marker to the new size.
            ptImage = BitmapUtil.scaleBitmap(ptImage, (int)ptDrawSize);

            chartHeight = bottomY * 0.95f;
            chartWidth = rightX * 0.97f;
            // Goes through the override, which also recomputes stepX from the new chartWidth.
            postInvalidate();
        }
    }

    /**
     * Builds the date key, label and values for column idx in the current mode and passes them to
     * the listener. It relies on startValue from the latest updateRange, which is why setCurDate
     * and setMode call postInvalidate first. Nothing is reported while curDate is 0.
     */
    private void notifySelection(int idx) {
        switch (mode) {
        case Day: {
            if (curDate == 0) {
                return;
            }

            // Day columns are hours: idx 14 with curDate 2017010200 gives block key 2017010212,
            // slot 2 and the label 01-02 14:00.
            int h = ((idx / 6) * 6);
            long date = curDate + h;

            DataPoint entry = getHourEntry(date, idx % 6, false);
            String timeLabel = String.format(Locale.ENGLISH, "%02d-%02d %02d:00",
                    (curDate / 10000) % 100, (curDate / 100) % 100, idx);

            if (listener != null) {
                listener.onCurIdxSelected(this, date, idx, timeLabel, entry.high, entry.close, entry.drawable);
            }
        }
            break;

        case Mounth: {
            if (curDate == 0) {
                return;
            }

            // Column idx is day startValue + idx of curDate's month; Month mode starts at 1, so
            // idx 4 gives key YYYYMM0500 and that day's average.
            long date = ((curDate / 10000) * 10000) + (((int)startValue + idx) * 100);
            DataPoint entry = dayAverage(date);
            String timeLabel = String.format(Locale.ENGLISH, "%02d-%02d",
                    (date / 10000) % 100, (date / 100) % 100);

            if (listener != null) {
                listener.onCurIdxSelected(this, date, idx, timeLabel, entry.high, entry.close, entry.drawable);
            }
        }

        break;
        case Week: {
            if (curDate == 0) {
                return;
            }

            // startValue is the first day of the seven-day block, so with curDate on day 10 the
            // block starts at day 8 and idx 2 gives day 10.
            long date = (curDate / 10000) * 10000 + ((int)startValue + idx) * 100;
            DataPoint entry = dayAverage(date);
            String timeLabel = String.format(Locale.ENGLISH, "%02d-%02d",
                    (date / 10000) % 100, (date / 100) % 100);

            if (listener != null) {
                listener.onCurIdxSelected(this, date, idx, timeLabel, entry.high, entry.close, entry.drawable);
            }
        }
            break;

        case Year: {
            if (curDate == 0) {
                return;
            }

            // Column idx is month startValue + idx, so idx 2 in 2017 gives 2017030000; the label
            // is the month number followed by the localized month word.
            long date = ((curDate / 1000000) * 1000000) + (((int)startValue + idx) * 10000);

            DataPoint entry = monthAverage(date);
            String timeLabel = String.format(Locale.ENGLISH, "%d %s",
                    (date / 10000) % 100, context.getString(R.string.ActChart_month));

            if (listener != null) {
                listener.onCurIdxSelected(this, date, idx, timeLabel, entry.high, entry.close, entry.drawable);
            }
        }
            break;

        default: break;
        }

    }

    @Override
    public boolean onDown(MotionEvent e) {
        longPressed = false;
        downTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float delta = e2.getX() - e1.getX();
        long tm = System.currentTimeMillis();

        if (tm - downTime < 350 && listener != null) {
            listener.onSwipe(this, delta);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        longPressed = true;
        LxUtil.vibrate(context, 50);
        int idx = indexAt(e.getX());

        if (longPressed) {
            lastIndex = selectedIndex = idx;
            postInvalidate();
            notifySelection(selectedIndex);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         long dt = System.currentTimeMillis() - downTime;
         if (dt > 350 && !longPressed) {
             longPressed = true;
         }

        int idx = indexAt(e2.getX());
        if (longPressed && lastIndex != idx) {
            lastIndex = selectedIndex = idx;
            postInvalidate();
            notifySelection(selectedIndex);
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int idx = indexAt(e.getX());
        if (lastIndex != idx) {
            lastIndex = selectedIndex = idx;
            postInvalidate();
            notifySelection(selectedIndex);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);


        if (!touchEnabled) {
            return true;
        }

        PointF pt = new PointF(event.getX(), event.getY());
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastIndex = -1;
                lastTouch = pt;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                int idx = indexAt(pt.x);

                if (longPressed && lastIndex != idx) {
                    lastIndex = selectedIndex = idx;
                    postInvalidate();
                    notifySelection(selectedIndex);
                }
            }
            break;
        }

        gestureHelper.onTouchEvent(event);

        return true;
    }

    /**
     * Builds one menu entry per distinct period label for the mode, such as one per day in Day
     * mode or one per year in Year mode. Records are visited in their sorted order. Each entry
     * gets the next id from 0 and the ymdhVl key of the first record with that label, and the list
     * is then sorted by MenuItem's own ordering. Unavailable records are included, and a null or
     * empty list gives an empty menu.
     */
    public List<lxMenuView.MenuItem> getMenutList() {
        List<lxMenuView.MenuItem> list = new ArrayList<>();

        if (records != null && records.size() > 0) {
            List<String> addedItems = new ArrayList<>();

            for (RecInFo rd : records) {
                String menuLabel = null;

                switch (mode) {
                case Day: {
                    menuLabel = String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                            rd.getYear(), rd.getMonth(), rd.getDay());
                }
                break;

                case Week: {
                    int idx = Math.max(1, rd.getDay());
                    // The week of the month is (day - 1) / 7 + 1, e.g. day 10 gives week 2; a day
                    // of 0 is treated as day 1.
                    String week = String.format(Locale.ENGLISH, context.getString(R.string.weekOfMounth), (idx - 1) / 7 + 1);

                    menuLabel = String.format(Locale.ENGLISH, "%04d-%02d %s",
                            rd.getYear(), rd.getMonth(), week);
                }
                break;

                case Mounth: {
                    menuLabel = String.format(Locale.ENGLISH, "%04d-%02d",
                            rd.getYear(), rd.getMonth());
                }
                break;
                case Year: {
                    menuLabel = String.format(Locale.ENGLISH, "%04d",
                            rd.getYear());
                }
                break;

                default: break;
                }

                if (menuLabel != null && !addedItems.contains(menuLabel)) {
                    list.add(new lxMenuView.MenuItem(list.size(), menuLabel, rd.ymdhVl()));
                    addedItems.add(menuLabel);
                }
            }

            addedItems.clear();
        }

        Collections.sort(list);

        return list;
    }

    @Override
    public void postInvalidate() {
        updateRange();
        super.postInvalidate();
    }

    /**
     * Replaces the data and refits the Y axis from the available records' minimum and maximum in
     * the chosen unit. No redraw is requested here; the data appears at the next postInvalidate,
     * setCurDate or setMode. A null list leaves the map empty and the Y limits unchanged.
     */
    public void setRecords(List<RecInFo> rds, boolean useCelsius) {
        this.useCelsius = useCelsius;
        recordMap.clear();
        records = rds;

        // These limits act as sentinels: 200 in Celsius and 400 in Fahrenheit. If either
        // extreme is never moved off its sentinel, the axis falls back to 0..100.
        int upLimit = useCelsius ? 200 : 200 * 2;
        int downLimit = useCelsius ? 200 : 200 * 2;
        int rMax = -downLimit, rMin = upLimit;

        if (records != null) {
            Collections.sort(records);

            for (RecInFo rd: records) {
                if (!rd.bAvailable()) {
                    continue;
                }

                recordMap.put(rd.ymdhVl(), rd);

                if (rd.getMinByU(useCelsius) < rMin) {
                    rMin = rd.getMinByU(useCelsius);
                }
                if (rd.getMaxByU(useCelsius) > rMax) {
                    rMax = rd.getMaxByU(useCelsius);
                }
            }

            if (rMin == upLimit || rMax == -downLimit) {
                setYLimits(0, 100);
            } else {
                setYLimits(rMin, rMax);
            }

        }

    }

    /**
     * With the ranges updateRange passes, valueStep is always 1, e.g. (23 - 0 + 1) / 24 for Day.
     * stepX spaces pointCount columns so the last one lands at leftX + chartWidth, e.g. 931.2 / 23
     * ≈ 40.5 px in Day mode.
     */
    public void setRange(int start, int end, int pCount) {
        this.startValue = start;
        this.endValue = end;
        this.pointCount = pCount;

        valueStep = Math.abs(this.endValue - this.startValue + 1) / pointCount;
        stepX = chartWidth / (pointCount - 1);
    }

    /**
     * Stores date with its hour cleared and refreshes the range for the new week or month, then
     * moves the selection to the first column and reports it.
     */
    public void setCurDate(long date) {
        curDate = (date / 100) * 100;

        postInvalidate();

        // 回调当前选中项
        selectedIndex = 0;
        notifySelection(selectedIndex);
    }

    /**
     * Picks a grid step of one tenth of the span, rounded up to a multiple of 5 with a minimum of
     * 5, then pads one step beyond each end; the top is first raised to at least 100. Example:
     * down 12 and up 38 give a span of 88, a step of 8 rounded to 10, yMin 0 and yMax 110. Integer
     * division truncates toward zero, so down -7 gives yMin -10.
     */
    public void setYLimits(int down, int up) {
        int nDwn = down;
        int nUp = Math.max(100, up);
        int step = Math.abs(nUp - nDwn) / gridCount;

        if (step % 5 != 0) {
            step += 5 - (step % 5);
        }

        // 刻度间隔至少为 5
        if (step == 0) {
            step = 5;
        }

        yStep = step;

        yMin = (nDwn / yStep) * yStep - yStep;
        yMax = (nUp / yStep) * yStep + yStep;
    }

    /**
     * Switches mode and refreshes the range for it, then moves the selection to the first column
     * and reports it.
     */
    public void setMode(ChartMode mode) {
        this.mode = mode;
        postInvalidate();

        selectedIndex = 0;

        // 回调当前选中项
        notifySelection(selectedIndex);
    }

    /**
     * Plots the 24 hourly slots of curDate. Consecutive drawable columns extend the current
     * subpaths. A column without data flushes what was built as a filled area and line, and the
     * next drawable column starts a new subpath with moveTo, so gaps stay empty. Labels, ticks and
     * the selection marker are drawn whether or not curDate is set.
     */
    private void drawDay(Canvas canvas) {
        hFillPath.reset();
        hLinePath.reset();
        cFillPath.reset();
        cLinePath.reset();

        float x = leftX, y = bottomY;
        float xTextSize, textWidth;
        float t = startValue, hY, cY;
        // Length of the tick below the baseline and of the gap above the labels: 6% of topPad,
        // e.g. 3 px when topPad is 50.
        float textBottomY = topPad * 0.06f;

        boolean bFirstC = true, bFirstH = true;
        float fillHX = x, fillCX = x;

        float yTextSize = textSize * 1.5f;
        gridPaint.setColor(lineColor);

        for (int idx = 0; idx < pointCount; idx++) {
            if (curDate != 0) {
                long date = curDate + (idx / 6) * 6;

                DataPoint entry = getHourEntry(date, idx % 6, false);

                if (entry != null && entry.drawable) {
                    // Maps a value to a height above the baseline: 55 with yMin 0, yMax 110 and
                    // chartHeight 427.5 gives 213.75, plotted at y 450 - 213.75 = 236.25.
                    hY = ((entry.high - yMin) / (yMax - yMin) * chartHeight);
                    cY = ((entry.close - yMin) / (yMax - yMin) * chartHeight);

                    if (bFirstH) {
                        hFillPath.moveTo(x, bottomY);
                        hLinePath.moveTo(x, bottomY - hY);
                        bFirstH = false;
                    }

                    if (bFirstC) {
                        cFillPath.moveTo(x, bottomY);
                        cLinePath.moveTo(x, bottomY - cY);
                        bFirstC = false;
                    }

                    hFillPath.lineTo(x, bottomY - hY);
                    hLinePath.lineTo(x, bottomY - hY);
                    cFillPath.lineTo(x, bottomY - cY);
                    cLinePath.lineTo(x, bottomY - cY);
                    // Remembers the last drawn x so the fill can drop to the baseline there when
                    // the run ends.
                    fillHX = fillCX = x;
                } else {
                    if (!bFirstH) {
                        drawHighArea(canvas, fillHX);

                        bFirstH = true;
                    }

                    if (!bFirstC) {
                        drawLowArea(canvas, fillCX);

                        bFirstC = true;
                    }
                }
            }

            xTextSize = (idx == selectedIndex) ? yTextSize : textSize;
            textPaint.setColor((idx == selectedIndex) ? selectedTextColor : normalTextColor);
            textPaint.setTextSize(xTextSize);

            String xStr = String.format(Locale.ENGLISH, "%.0f", t);
            textWidth = textPaint.measureText(xStr);

            // Only even hours get a label (0, 2, ... 22); every column still gets a tick.
            if ((t % 2) == 0) {
                canvas.drawText(xStr, x - (textWidth / 2.f), bottomY + xTextSize + textBottomY, textPaint);
            }

            canvas.drawLine(x, y, x, bottomY + textBottomY, gridPaint);

            x += stepX;
            t += valueStep;
        }

        // Flushes a run that reaches the last column, since no gap closed it.
        if (!bFirstH) {
            drawHighArea(canvas, fillHX);
        }

        if (!bFirstC) {
            drawLowArea(canvas, fillCX);
        }

        // The dashed line runs from the top of the view to the baseline, and the marker sits below
        // the enlarged selected label.
        if (selectedIndex >= 0) {
            float ximg = leftX + (selectedIndex * stepX);

            curLinePaint.setColor(curLineColor);
            canvas.drawLine(ximg, 0, ximg , bottomY, curLinePaint);

            if (ptImage != null) {
                canvas.drawBitmap(ptImage, ximg - ptWidth * 0.5f, bottomY + (yTextSize * 1.2f) + textBottomY, null);
            }
        }
    }

    /**
     * Plots daily averages for each day of curDate's month, with column idx showing day startValue
     * + idx and labels on every other column (days 1, 3, 5 ...). Building and flushing the paths
     * works as in drawDay.
     */
    private void drawMonth(Canvas canvas) {
        hFillPath.reset();
        hLinePath.reset();
        cFillPath.reset();
        cLinePath.reset();

        long date = (curDate / 10000) * 10000;
        float x = leftX, y = bottomY;
        float xTextSize, textWidth;
        float t = startValue, hY, cY;
        float textBottomY = topPad * 0.06f;

        boolean bFirstH = true, bFirstC = true;
        float fillHX = x, fillCX = x;

        float yTextSize = textSize * 1.5f;
        gridPaint.setColor(lineColor);

        for (int idx = 0; idx < pointCount; idx++) {
            if (curDate != 0) {
                // Day t becomes the DD digits of the YYYYMMDDhh key, e.g. t 5 adds 500.
                int datext = ((int)t) * 100;
                DataPoint entry = dayAverage(date + datext);

                if (entry != null && entry.drawable) {
                    hY = ((entry.high - yMin) / (yMax - yMin) * chartHeight);
                    cY = ((entry.close - yMin) / (yMax - yMin) * chartHeight);

                    if (bFirstH) {
                        hFillPath.moveTo(x, bottomY);
                        hLinePath.moveTo(x, bottomY - hY);
                        bFirstH = false;
                    }

                    if (bFirstC) {
                        cFillPath.moveTo(x, bottomY);
                        cLinePath.moveTo(x, bottomY - cY);
                        bFirstC = false;
                    }

                    hFillPath.lineTo(x, bottomY - hY);
                    hLinePath.lineTo(x, bottomY - hY);
                    cFillPath.lineTo(x, bottomY - cY);
                    cLinePath.lineTo(x, bottomY - cY);
                    fillHX = fillCX = x;
                } else {
                    if (!bFirstH) {
                        drawHighArea(canvas, fillHX);
                        bFirstH = true;
                    }

                    if (!bFirstC) {
                        drawLowArea(canvas, fillCX);
                        bFirstC = true;
                    }
                }
            }

            xTextSize = ((idx == selectedIndex) ? yTextSize : textSize);
            textPaint.setColor(idx == selectedIndex ? selectedTextColor : normalTextColor);
            textPaint.setTextSize(xTextSize);
            String xStr = String.format(Locale.ENGLISH, "%.0f", t);
            textWidth = textPaint.measureText(xStr);

            if (idx % 2 == 0) {
                canvas.drawText(xStr, x - (textWidth / 2.f), bottomY + xTextSize + textBottomY, textPaint);
            }

            canvas.drawLine(x, y, x, bottomY + textBottomY, gridPaint);

            x += stepX;
            t += valueStep;
        }

        if (!bFirstH) {
            drawHighArea(canvas, fillHX);
        }

        if (!bFirstC) {
            drawLowArea(canvas, fillCX);
        }

        if (selectedIndex >= 0) {
            float ximg = leftX + (selectedIndex * stepX);

            curLinePaint.setColor(curLineColor);
            canvas.drawLine(ximg, 0, ximg , bottomY, curLinePaint);

            if (ptImage != null) {
                canvas.drawBitmap(ptImage, ximg - ptWidth * 0.5f, bottomY + (yTextSize * 1.2f) + textBottomY, null);
            }
        }
    }

    /**
     * Plots daily averages for the seven-day block containing curDate, with a label on every
     * column; paths are built as in drawDay.
     */
    private void drawWeek(Canvas canvas) {
        int year = (int)(curDate / 1000000);    // 2017.01.02.06 --> 2017
        int month = (int)((curDate / 10000) % 100);
        int day = (int)((curDate / 100) % 100);
        // This gives the first day of the seven-day block, e.g. day 7 gives 1 and day 10 gives 8,
        // which shows days 8 to 14.
        int weekStart = (day - 1) / 7 * 7 + 1;

        // Columns past the month's last day are not drawn at all; in a 31-day month, the block
        // starting on day 29 shows only 29, 30 and 31. Without a month, the limit is the block's
        // own end.
        float dRange = (month > 0) ? daysInMonth(year, month) : (weekStart + 6);

        hFillPath.reset();
        hLinePath.reset();
        cFillPath.reset();
        cLinePath.reset();

        long date = (curDate / 10000) * 10000;
        float x = leftX, y = bottomY;
        float xTextSize, textWidth;
        float t = startValue, hY, cY;
        float textBottomY = topPad * 0.06f;

        boolean bFirstH = true, bFirstC = true;
        float fillHX = x, fillCX = x;

        float yTextSize = textSize * 1.5f;
        gridPaint.setColor(lineColor);

        for (int idx = 0; idx < pointCount; idx++) {
            if (t > dRange) {
                break;
            }

            if (curDate != 0) {
                int datext = ((int)t) * 100;

                DataPoint entry = dayAverage(date + datext);

                if (entry != null && entry.drawable) {
                    hY = ((entry.high - yMin) / (yMax - yMin) * chartHeight);
                    cY = ((entry.close - yMin) / (yMax - yMin) * chartHeight);

                    if (bFirstH) {
                        hFillPath.moveTo(x, bottomY);
                        hLinePath.moveTo(x, bottomY - hY);
                        bFirstH = false;
                    }

                    if (bFirstC) {
                        cFillPath.moveTo(x, bottomY);
                        cLinePath.moveTo(x, bottomY - cY);
                        bFirstC = false;
                    }

                    hFillPath.lineTo(x, bottomY - hY);
                    hLinePath.lineTo(x, bottomY - hY);
                    cFillPath.lineTo(x, bottomY - cY);
                    cLinePath.lineTo(x, bottomY - cY);
                    fillHX = fillCX = x;
                } else {
                    if (!bFirstH) {
                        drawHighArea(canvas, fillHX);
                        bFirstH = true;
                    }

                    if (!bFirstC) {
                        drawLowArea(canvas, fillCX);
                        bFirstC = true;
                    }
                }
            }

            xTextSize = ((idx == selectedIndex) ? yTextSize : textSize);
            textPaint.setColor((idx == selectedIndex) ? selectedTextColor : normalTextColor);
            textPaint.setTextSize(xTextSize);
            String xStr = String.format(Locale.ENGLISH, "%.0f", t);
            textWidth = textPaint.measureText(xStr);
            canvas.drawText(xStr, x - (textWidth / 2.f), bottomY + xTextSize + textBottomY, textPaint);

            canvas.drawLine(x, y, x, bottomY + textBottomY, gridPaint);

            x += stepX;
            t += valueStep;
        }

        if (!bFirstH) {
            drawHighArea(canvas, fillHX);
        }

        if (!bFirstC) {
            drawLowArea(canvas, fillCX);
        }

        if (selectedIndex >= 0) {
            float ximg = leftX + (selectedIndex * stepX);

            curLinePaint.setColor(curLineColor);
            canvas.drawLine(ximg, 0, ximg , bottomY, curLinePaint);

            if (ptImage != null) {
                canvas.drawBitmap(ptImage, ximg - ptWidth * 0.5f, bottomY + (yTextSize * 1.2f) + textBottomY, null);
            }
        }
    }

    /**
     * Plots monthly averages for months 1 to 12 of curDate's year, labelling every column.
     */
    private void drawYear(Canvas canvas) {
        hFillPath.reset();
        hLinePath.reset();
        cFillPath.reset();
        cLinePath.reset();

        long date = (curDate / 1000000) * 1000000;
        float x = leftX, y = bottomY;
        float xTextSize, textWidth;
        float t = startValue, hY, cY;
        float textBottomY = topPad * 0.06f;

        boolean bFirstH = true, bFirstC = true;
        float fillHX = x, fillCX = x;

        float yTextSize = textSize * 1.5f;
        gridPaint.setColor(lineColor);

        for (int idx = 0; idx < pointCount; idx++) {
            if (curDate != 0) {
                // Month t becomes the MM digits of the key, e.g. t 3 adds 30000.
                int datext = ((int)t) * 10000;
                DataPoint entry = monthAverage(date + datext);

                if (entry != null && entry.drawable) {
                    hY = ((entry.high - yMin) / (yMax - yMin) * chartHeight);
                    cY = ((entry.close - yMin) / (yMax - yMin) * chartHeight);

                    if (bFirstH) {
                        hFillPath.moveTo(x, bottomY);
                        hLinePath.moveTo(x, bottomY - hY);
                        bFirstH = false;
                    }

                    if (bFirstC) {
                        cFillPath.moveTo(x, bottomY);
                        cLinePath.moveTo(x, bottomY - cY);
                        bFirstC = false;
                    }

                    hFillPath.lineTo(x, bottomY - hY);
                    hLinePath.lineTo(x, bottomY - hY);
                    cFillPath.lineTo(x, bottomY - cY);
                    cLinePath.lineTo(x, bottomY - cY);
                    fillHX = fillCX = x;
                } else {
                    if (!bFirstH) {
                        drawHighArea(canvas, fillHX);
                        bFirstH = true;
                    }

                    if (!bFirstC) {
                        drawLowArea(canvas, fillCX);
                        bFirstC = true;
                    }
                }
            }

            xTextSize = ((idx == selectedIndex) ? yTextSize : textSize);
            textPaint.setColor((idx == selectedIndex) ? selectedTextColor : normalTextColor);
            textPaint.setTextSize(xTextSize);
            String xStr = String.format(Locale.ENGLISH, "%.0f", t);
            textWidth = textPaint.measureText(xStr);
            canvas.drawText(xStr, x - (textWidth / 2.f), bottomY + xTextSize + textBottomY, textPaint);

            canvas.drawLine(x, y, x, bottomY + textBottomY, gridPaint);

            x += stepX;
            t += valueStep;
        }

        if (!bFirstH) {
            drawHighArea(canvas, fillHX);
        }

        if (!bFirstC) {
            drawLowArea(canvas, fillCX);
        }

        if (selectedIndex >= 0) {
            float ximg = leftX + (selectedIndex * stepX);

            curLinePaint.setColor(curLineColor);
            canvas.drawLine(ximg, 0, ximg , bottomY, curLinePaint);

            if (ptImage != null) {
                canvas.drawBitmap(ptImage, ximg - ptWidth * 0.5f, bottomY + (yTextSize * 1.2f) + textBottomY, null);
            }
        }
    }

    /**
     * Derives the grid row height and label size from chartHeight on every frame, e.g. 427.5 / 10
     * = 42.75 px rows and 14.1 px text, then draws the grid beneath the mode's series.
     */
    private void drawChart(Canvas canvas) {
        gridStepY = chartHeight / gridCount;
        textSize = gridStepY * 0.33f;
        drawGrid(canvas);

        switch (mode) {
            case Day: drawDay(canvas); break;
            case Week: drawWeek(canvas); break;
            case  Mounth: drawMonth(canvas); break;
            case Year: drawYear(canvas); break;

            default: break;
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        drawChart(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Label values step by (yMax - yMin) / gridCount rather than by yStep, e.g. 11 for the range 0
     * to 110. Each label is padded to four characters at x 0 and shifted down about a third of its
     * size to sit on its line. The top line lands at bottomY - chartHeight, the height that yMax
     * maps to.
     */
    private void drawGrid(Canvas canvas) {
        int n = 0;
        float yValue = yMin;
        float y = bottomY;
        float textShiftY = textSize * 0.35f;

        gridPaint.setColor(lineColor);

        textPaint.setColor(normalTextColor);
        textPaint.setTextSize(textSize);


        // This draws gridCount + 1 lines from bottomY upward, labelled from yMin to yMax as the
        // data is scaled.
        for (n = 0; n <= gridCount; n++) {// 显示y轴网格
            String yTxt = String.format(Locale.ENGLISH, "%4.0f", yValue);
            canvas.drawText(yTxt, 0, y + textShiftY, textPaint);
            canvas.drawLine(leftX, y, leftX + rightX, y, gridPaint);

            y -= gridStepY;
            yValue += (yMax - yMin) / gridCount;
        }
    }

    /**
     * Closes the close-value fill down to the baseline at ximg and fills it with a gradient from
     * cGradColor at the top of the view to transparent at the baseline, then strokes the line over
     * it. The clip keeps the 8 px stroke from going below the baseline and lets half a stroke show
     * left of the first column; save and restore limit the clip to this call.
     */
    private void drawLowArea(Canvas canvas, float ximg) {
        cFillPath.lineTo(ximg, bottomY);
        cFillPath.close();

        fillPaint.setShader(new LinearGradient(0, 0, 0, bottomY, cGradColor, 0, Shader.TileMode.CLAMP));

        canvas.save();

        strokePaint.setColor(cLineColor);
        canvas.clipRect(leftX - strokePaint.getStrokeWidth() / 2.0f, 0, viewWidth, bottomY);

        canvas.drawPath(cFillPath, fillPaint);

        canvas.drawPath(cLinePath, strokePaint);

        canvas.restore();
    }

    /**
     * Same steps as drawLowArea for the high series, using hGradColor and hLineColor.
     */
    private void drawHighArea(Canvas canvas, float ximg) {
        hFillPath.lineTo(ximg, bottomY);
        hFillPath.close();

        fillPaint.setShader(new LinearGradient(0, 0, 0, bottomY, hGradColor, 0, Shader.TileMode.CLAMP));

        canvas.save();

        strokePaint.setColor(hLineColor);
        canvas.clipRect(leftX - strokePaint.getStrokeWidth() / 2.0f, 0, viewWidth, bottomY);

        canvas.drawPath(hFillPath, fillPaint);
        canvas.drawPath(hLinePath, strokePaint);

        canvas.restore();
    }

    /**
     * Sets the X columns for the mode from curDate: Day covers 0 to 23, Week the seven days from
     * the block start, Month 1 to the month's length (30 when curDate has no month) and Year 1 to
     * 12.
     */
    private void updateRange() {
        switch (this.mode) {
            case  Day: {
                setRange(0, 23, 24);
            }
            break;

            case Week: {
                // With curDate 0 the day is 0, and integer division gives -1 / 7 = 0, so the block
                // starts at 1.
                int weekStart = (int)(((curDate / 100) % 100 - 1) / 7 * 7 + 1);

                setRange(weekStart, weekStart + 6, 7);
            }
            break;

            case Mounth: {
                int days = 0;
                int year = (int)(curDate / 1000000);
                int month = (int)((curDate / 10000) % 100);

                days = (month > 0) ? daysInMonth(year, month) : 30;

                setRange(1, days, days);
            }
            break;

            case Year: {
                setRange(1, 12, 12);
            }
            break;

            default: break;
        }
    }

    /**
     * Selects the draw method, X range, date arithmetic and menu label format.
     */
    public enum ChartMode {
        Day,         //! 日模式  24
        Week,       //! 周模式  7
        Mounth,     //! 月模式
        Year        //! 年模式  12
    }

    /**
     * onCurIdxSelected gets the mode's YYYYMMDDhh key for the column, its index and label, and the
     * high and close values, which are -1 with bDraw false when there is no data; onSwipe gets the
     * signed horizontal distance of a quick fling.
     */
    public interface OnChartListener {
        void onCurIdxSelected(lxChartView view, long date, int idx, String timeLabel, float hVal, float cVal, boolean bDraw);
        void onSwipe(lxChartView view, float deltaX);
    }
}
