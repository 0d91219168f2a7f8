/*
 * Shows a pop-up list of icon-and-text items inside a rounded bubble, with an upward arrow near
 * its top-right corner, placed at an anchor point inside this full-size frame. Bubble and row
 * sizes come only from the layout height and are recomputed by updateLayout whenever
 * setLayoutParams or setAnchor runs. dispatchDraw paints the bubble before the list draws over it.
 * The items list is shared with the adapter, so setItems refills it in place and notifies.
 * showMenu makes the view visible and makes taps outside the list hide it and report type 0; a tap
 * on a row reports the item with type 1 and leaves the menu open.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxPtMenuView extends FrameLayout
        implements AdapterView.OnItemClickListener {

    // 事件回调监听接口
    public interface OnMenuItemClickListener {
        public void onItemSelected(lxPtMenuView menuView, PtMenuItem pt, int type); // type：0: 点击空白处关闭; 1: 点击条目
    }
    /**
     * Set by showMenu; both row taps and outside taps read it when they happen.
     */
    public OnMenuItemClickListener listener = null;





    private static final String TAG = "lxPtMenuView";

    private Context context = null;

    private int selectedIndex = -1;
    /**
     * Fill color of the bubble path painted in dispatchDraw.
     */
    private int bgColor = 0xffadb0ab;
    /**
     * Final and shared with the adapter, so it must be changed in place, never replaced.
     */
    private final List<PtMenuItem> items = new ArrayList<>();
    private MenuAdapter adapter  = null;

    private ListView listView = null;




    /**
     * Bubble geometry written by updateLayout and read by dispatchDraw; all zero until a layout
     * height is known.
     */
    private float radius = 0f;
    private float arrowOffset = 0f;
    private float itemHeight = 0f;
    private float layoutWidth = 0f;
    private float layoutHeight = 0f;
    private float bodyWidth = 0f;
    private float bodyHeight = 0f;
    /**
     * Top-left of the arrow row; the body starts arrowHeight below it.
     */
    private float anchorY = 0f;
    private float anchorX = 0f;
    private float arrowHeight = 0f;
    private float arrowWidth = 0f;












    /**
     * 菜单数据项
     */
    public static class PtMenuItem {
        public int id = -1;             // 菜单项id

        public int iconRes = 0;         // 图标id
        public int textRes = 0;         // 显示的文字资源id
        public String text = null;      // 显示的文字
        public boolean selected = false;
        /**
         * Set by whichever constructor is used; getText reads textRes only when this is 1.
         */
        public int type = 0;            // 0: use text; 1: use textRes

        public PtMenuItem(int id, int icon, String text) {
            this.id = id;
            this.iconRes = icon;
            this.text = text;
            this.type = 0;
        }

        public PtMenuItem(int id, int icon, int textRes) {
            this.id = id;
            this.iconRes = icon;
            this.textRes = textRes;
            this.type = 1;
        }

        public String getText(Context context){
            return (type == 1) ? context.getString(textRes) : text;
        }
    }



    public static class MenuAdapter extends BaseAdapter {
        private static final String TAG = "LanguageApt";

        private Context context = null;
        private LayoutInflater inflater = null;

        private List<PtMenuItem> items = null;
        /**
         * Fraction of the icon size by which the label overlaps the icon's right edge.
         */
        private float ratio = 0.21259843f;
        /**
         * Row height in whole pixels; it is 60 until setItemHeight replaces it.
         */
        private int itemHeight = 60;

        public MenuAdapter(Context context, List<PtMenuItem> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public void clearSelection() {
            if(this.items == null){ return;}
            for (PtMenuItem item : items) {
                item.selected = false;
            }
        }

        /**
         * Truncates (49.5 becomes 49) and then refreshes the list.
         */
        public void setItemHeight(float height){
            itemHeight = (int) height;
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return (this.items == null) ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return (this.items == null || i < 0 || i >= this.items.size()) ? null : this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so onItemClick goes by position instead of id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            // Sizes are fixed when a row is first built, from the parent width and the item height
            // at that moment; recycled rows keep those sizes.
            if (view == null) {
                view = new FrameLayout(context);
                viewHolder = new ViewHolder(context);

                viewHolder.icon = ViewUtil.createImageView(context, (FrameLayout) view, 0, true);
                viewHolder.label = ViewUtil.createLabel(context, (FrameLayout) view, null, 0xffffffff, 0, null);
                viewHolder.divider = ViewUtil.createFrame(context, (FrameLayout) view, 0xffffffff);

                float parentWidth = parent.getWidth();
                float icon_size = itemHeight;

                // Example with itemHeight 49: overlap 10.4, label from x 38.6 to the parent's
                // right edge, text size 17.2 px.
                float overlap = icon_size*ratio;

                ViewUtil.setViewSize(parentWidth, itemHeight, view);


                ViewUtil.placeView(0, 0, itemHeight, itemHeight, viewHolder.icon); // 图标
                ViewUtil.placeView(itemHeight-overlap, 0, parentWidth-itemHeight+overlap, itemHeight, viewHolder.label); // 中间的文本框
                // A 1 px divider along the top edge of the row.
                ViewUtil.placeView(0, 0, parentWidth, 1, viewHolder.divider); // 分割

                viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.35f);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Object item = getItem(i);
            // Positions out of range, or a null list, bind null, which clears the icon and the
            // text.
            if (item instanceof PtMenuItem) {
                viewHolder.bind((PtMenuItem)item);
            } else {
                viewHolder.bind(null);
            }


            // Set on every bind, because a recycled row can move to or from position 0; hiding it
            // on row 0 leaves no line above the first row.
            viewHolder.divider.setVisibility((i == 0) ? View.GONE : View.VISIBLE);

            return view;
        }


        public static class ViewHolder {
            private Context context = null;
            private ImageView icon = null;
            private TextView label = null;
            private View divider = null;
            private PtMenuItem item = null;

            public ViewHolder(Context context) {
                this.context = context;
            }

            public void bind(PtMenuItem item) {
                this.item = item;

                this.icon.setImageResource((item != null) ? item.iconRes : 0);

                this.label.setText((item != null) ? item.getText(context) : null);
                // Selected rows get their own text color; all other rows use the default.
                this.label.setTextColor((item !=null && item.selected) ? 0xffff0000 : 0xffffffff);

            }
        }
    }










    public  lxPtMenuView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public  lxPtMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public  lxPtMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context ctx) {
        context = ctx;

        addView(listView = new ListView(context));
        listView.setOnItemClickListener(this);


        // The adapter gets the same list instance that setItems refills.
        adapter = new MenuAdapter(context, items);
        listView.setAdapter(adapter);

        // 手动绘制菜单背景，列表不显示分割线
        listView.setDividerHeight(0);

        // Starts gone; showMenu reveals it.
        hide();
    }


    public static lxPtMenuView create(@NonNull Context context, ViewGroup parent, PtMenuItem ...items){
        lxPtMenuView menuView = new lxPtMenuView(context);
        // -1 selects nothing unless an item has id -1.
        menuView.setItems(-1, items);

        parent.addView(menuView);

        return menuView;
    }

    private void updateLayout() {

        // Example for layoutHeight 1000: height 110, arrow 11x11, body 110x99, radius 11,
        // arrowOffset 3.3, item height 49.5 (49 in the adapter), so two rows fit in the body.
        final float height = layoutHeight * 0.11f;


        final float triangle_height = height * 0.1f;

        arrowHeight = triangle_height * 1.0f;
        arrowWidth = triangle_height * 1.0f;

        bodyWidth = height * 1.0f;
        bodyHeight = height - arrowHeight;
        radius = triangle_height;
        arrowOffset = triangle_height * 0.3f;




        itemHeight = bodyHeight * 0.5f;

        adapter.setItemHeight(itemHeight);

        // The list starts below the arrow, matching the body that dispatchDraw paints.
        LxUtil.setFrameLayoutParams(anchorX, anchorY + arrowHeight, bodyWidth, bodyHeight, listView);

        // 设置菜单背景颜色
        LxUtil.setRoundedBackground(0xff0000, 0, 0, height * 0.2f, listView);

    }














    public void hide() {
        setVisibility(GONE);
    }



    @Override
    public void dispatchDraw(Canvas canvas) {


        // The path runs clockwise from the top-left corner. A triangle breaks the top edge; its
        // right base corner sits radius + arrowOffset from the right edge, and its apex is
        // arrowHeight above the body. In the example the base runs from left + 84.7 to left +
        // 95.7, with the apex at left + 90.2.
        float left = anchorX;
        float top = anchorY + arrowHeight;

        path.reset();
        path.moveTo(left, top + radius);
        path.arcTo(left, top, left + radius * 2, top + radius * 2, 180, 90, false);
        path.lineTo(left + bodyWidth - radius - (arrowWidth * 2f / 2f)-arrowOffset, top);
        path.lineTo(left + bodyWidth - radius - (arrowWidth * 1f / 2f)-arrowOffset, top - arrowHeight);
        path.lineTo(left + bodyWidth - radius - (arrowWidth * 0f / 2f)-arrowOffset, top);
        path.lineTo(left + bodyWidth - radius, top);
        path.arcTo(left + bodyWidth - radius * 2, top, left + bodyWidth, top + radius * 2, 270, 90, false);
        path.lineTo(left + bodyWidth, top + bodyHeight - radius);
        path.arcTo(left + bodyWidth - radius * 2, top + bodyHeight - radius * 2, left + bodyWidth, top + bodyHeight, 0, 90, false);
        path.lineTo(left + radius, top + bodyHeight);
        path.arcTo(left, top + bodyHeight - radius * 2, left + radius * 2, top + bodyHeight, 90, 90, false);
        path.close();

        paint.setColor(bgColor);
        paint.setShader(null);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        // Painted before super.dispatchDraw, so the list draws over the bubble.
        canvas.drawPath(path, paint);

        super.dispatchDraw(canvas);

    }
    /**
     * Reused for every draw; dispatchDraw resets the path before building it.
     */
    public final Paint paint = new Paint();
    public final Path path = new Path();


    public float toRadians(float angle) {
        return (float) (angle / 180.0f * Math.PI);
    }






    /**
     * Only the first item with a matching id is flagged; any flags already set on the passed items
     * are left as they are.
     */
    public void setItems(int selectedId, PtMenuItem ...items) {
        this.items.clear();
        // Null or empty varargs leave the list empty.
        if(items != null && items.length > 0){
            this.items.addAll(Arrays.asList(items));
        }


        for(PtMenuItem item : this.items){
            if(item.id == selectedId){
                item.selected = true;
                break;
            }
        }


        adapter.notifyDataSetChanged();
    }



    /**
     * Moving the anchor also recomputes the sizes, which stay 0 until setLayoutParams has supplied
     * a height.
     */
    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;

        updateLayout();


    }

    public void showMenu(OnMenuItemClickListener listener) {

        this.listener = listener;
        setVisibility(VISIBLE);

        adapter.notifyDataSetChanged();


        // Replaced on every showMenu call. A tap that lands on this frame and not on a list row
        // hides the menu and reports a null item with type 0; the listener is read at tap time.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                OnMenuItemClickListener curListener = lxPtMenuView.this.listener;
                if(curListener != null){ curListener.onItemSelected(lxPtMenuView.this, null, 0); }
            }
        });
    }



    public void refresh() {
        // A hidden menu skips the refresh; showMenu notifies again when it shows the menu.
        if(getVisibility() != VISIBLE){return;}

        adapter.notifyDataSetChanged();
    }









    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for a position out of range, and the listener then gets null with
        // type 1. The menu stays visible after a row tap.
        PtMenuItem item = (PtMenuItem) parent.getAdapter().getItem(position);

        // 回调事件
        if(listener != null){
            listener.onItemSelected(lxPtMenuView.this, item, 1);
        }
    }



    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // A negative size (MATCH_PARENT or WRAP_CONTENT) keeps the last computed layout.
        if(params.width < 0){return;}
        if(params.height < 0){return;}

        layoutWidth = params.width;
        layoutHeight = params.height;

        updateLayout();

    }



}
