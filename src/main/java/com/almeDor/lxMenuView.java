/*
 * Builds a drop-down picker: a row showing the current item's text with an inline image, and below
 * it a list of up to four rows that opens when the row is tapped. The view and its LanguageAdapter
 * share one MenuItem list, and each item's selected flag decides which entry is highlighted and
 * where moveSelection steps from. A fixed-pixel setLayoutParams sets the row height, grows the
 * view to hold the list and places the children, and text and image sizes follow that row height.
 * Picking a list entry marks it, rewrites the row text, closes the list, then notifies the
 * listener.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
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

import unnamed.CenteredImageSpan;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewUtil;

public class lxMenuView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxBtnTextView";
    private        Context           context         = null;// 上下文对象
    private        ImageView ptImage = null;
    private        TextView          selectedText    = null;// 按钮
    private        LanguageAdapter   adapter         = null;// 组合框的消息适配
    private        ListView          listView        = null;// 组合框的内容
    /**
     * Same list instance the adapter reads (handed to it in init), so clearing or refilling it
     * here changes what the list shows after notifyDataSetChanged.
     */
    private final  List<MenuItem>    items           = new ArrayList<>();// 消息列表
    public         OnMenuItemSelectedListener listener        =
            null;// 消息事件监听
    private String   text            = null;
    private int      bgColor         = 0x40000000;
    private int      textColor       = 0xffffffff;
    private float    imgScale        = 1.0f;
    private int      ptImgRes        = 0;
    private boolean  arrowRight      = false;
    /**
     * Row width and row height in px from the last fixed-size layout params; zero until then.
     */
    private float    viewWidth       = 0, viewHeight = 0;
    /**
     * Row height handed to the adapter and used for the corner radius; set together with
     * viewHeight.
     */
    private float    itemHeight      = 0;
    /**
     * Total height last written into the params, row height times (list rows + 1); lets
     * setLayoutParams recognise its own params coming back.
     */
    private int      fullHeight      = 0;
    private int      arrowPad        = 0;

    @Override
    public void onClick(View v) {
        // Only the top row toggles the list; each click flips it between open and closed.
        if (v == selectedText) {
            showList(listView.getVisibility() != VISIBLE);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params are applied without a
        // layout. Only fixed pixel sizes lay the view out.
        if (lp.width < 0 || lp.height < 0) {
            super.setLayoutParams(lp);
            return;
        }
        viewWidth = lp.width;
        // The params this view already holds come back (as addView applies them) with the full
        // height written below, so the row height stays.
        if (lp != getLayoutParams() || lp.height != fullHeight) {
            viewHeight = lp.height;
            itemHeight = lp.height;
        }
        // Example: a 100 px row gives a 15 px gap on the side of the text away from the image.
        arrowPad = (int) (0.15f * viewHeight);
        // At most four list rows are sized for, and more items scroll inside the list. The count
        // is read now, so items added later change the height only on the next fixed-size
        // setLayoutParams.
        int count = Math.min(adapter.getCount(), 4);
        // Example: a 100 px row with 3 items gives a full height of 400, and the list below takes
        // 300 px starting at y = 100.
        lp.height = fullHeight = (int) (viewHeight * (count + 1));
        super.setLayoutParams(lp);
        selectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight * 0.4f);
        // With imgScale 1 and a 100 px row the image box is 100 px high and 110 px wide, placed at
        // the right or left edge and centred vertically.
        float imgHeight = viewHeight * imgScale, imgWidth = imgHeight * 1.1f;
        ViewUtil.setBounds(0, 0, viewWidth, viewHeight, selectedText);
        ViewUtil.setBounds(arrowRight ? viewWidth - imgWidth : 0, (viewHeight - imgHeight) / 2, imgWidth, imgHeight, ptImage);
        ViewUtil.setBounds(0, viewHeight, viewWidth, count * viewHeight, listView);
        adapter.setItemHeight(itemHeight);
        if (ptImage.getVisibility() == View.VISIBLE) {
            selectedText.setPadding((int) (arrowRight ? arrowPad : imgWidth), 0, (int) (arrowRight ? imgWidth : arrowPad), 0);
        } else {
            selectedText.setPadding(0,0,0,0);
        }
        // Rebuilds the row text so the inline image is rescaled to the new row height.
        updateText(text);
    }

    public void setPtImg(int ptImg) {
        this.ptImgRes = ptImg;
        ptImage.setImageResource(ptImg);
        // Before the first layout the row height is 0, so the image span would be scaled to
        // nothing; the text is rebuilt only once a height is known.
        if (viewHeight > 0)
            updateText(this.text);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        selectedText.setTextColor(textColor);
        // Also recolours the list's unselected rows; the selected row stays red.
        LanguageAdapter.setNormalColor(adapter, textColor);
    }

    public static void setListVisibility(lxMenuView lx, boolean visible) {
        lx.showList(visible);
    }

    /**
     * Sets listener, image, arrow side and text colour, then adds the menu to parent when one is
     * given; the size still comes from a later fixed-size setLayoutParams.
     */
    public static lxMenuView create(Context context, ViewGroup parent, int ptImg, boolean arrowRight, int color, OnMenuItemSelectedListener listener) {
        lxMenuView menu = new lxMenuView(context);
        menu.listener=listener;
        menu.setPtImg(ptImg);
        menu.setBRimg(arrowRight);
        menu.setTextColor(color);
        if (parent != null) parent.addView(menu);
        return menu;
    }

    /**
     * Only stored: it moves the image and padding on the next setLayoutParams and the image span
     * on the next text update.
     */
    public void setBRimg(boolean arrowRight) {
        this.arrowRight = arrowRight;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        // Re-applies the current open or closed state so an open list picks up the new background
        // at once, while a closed view stays transparent.
        showList(listView.getVisibility() == VISIBLE);
    }

    /**
     * Image box height as a fraction of row height; read only by the next fixed-size
     * setLayoutParams.
     */
    public void setImgScl(float imgScl) {
        this.imgScale = imgScl;
    }

    /**
     * Replaces the items and marks the first one whose menuId equals mid. If none matches, the row
     * text stays empty and nothing is selected, so moveSelection would then pick the first item.
     */
    public void setItems(int mid, List<MenuItem> items) {
        selectedText.setText(null);
        // Locks on the shared list while it is rebuilt and its selection flags are reset.
        synchronized (this.items) {
            this.items.clear();
            if (items != null && items.size() > 0) this.items.addAll(items);
            // Flags left from an earlier choice are cleared, so only the first item whose id
            // matches is marked and shown.
            adapter.clearSelection();
            for (MenuItem item : this.items) {
                if (mid == item.menuId) {
                    updateText(item.text);
                    item.selected = true;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as setItems but fed from varargs and without locking the list.
     */
    public void setItemArray(int mid, MenuItem... itemArray) {
        items.clear();
        selectedText.setText(null);
        if (itemArray != null && itemArray.length > 0) items.addAll(Arrays.asList(itemArray));
        adapter.clearSelection();
        for (MenuItem item : this.items) {
            if (mid == item.menuId) {
                updateText(item.text);
                item.selected = true;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static LanguageAdapter getAdapter(lxMenuView lx) {
        return lx.adapter;
    }

    public static void applyText(lxMenuView lx, String tx) {
        lx.updateText(tx);
    }

    /**
     * Stores tx for later rebuilds, then draws the row as the text plus the ptImage drawable as an
     * image span.
     */
    private void updateText(String tx) {
        this.text = tx;
        // Image height is 31.5% of the row: 31 px for a 100 px row.
        float bitH = (viewHeight * 0.45f * 0.7f);
        // "*1" is a two-character placeholder that the image span covers. Its index is 0 on the
        // left, or tx.length() + 1 on the right. With no text yet, only the image shows.
        String formatted = tx == null ? "*1" : arrowRight ? tx + " " + "*1" : "*1" + " " + tx;
        // *1 is ptImgRes
        int index = formatted.indexOf("*1");
        Bitmap bitmap = CenteredImageSpan.toBitmap(ptImage.getDrawable());
        bitmap = CenteredImageSpan.scaleBitmap(bitmap, (int) (bitH));
        // When no bitmap results, the plain text is shown without the image.
        if (bitmap != null) {
            // 以文字为中心，调整图片垂直位置
            CenteredImageSpan span = new CenteredImageSpan(context, bitmap, DynamicDrawableSpan.ALIGN_CENTER);
            SpannableString spannableString = new SpannableString(formatted);
            // The span replaces the two placeholder characters with the bitmap, centred on the
            // text line.
            spannableString.setSpan(span, index, index + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            selectedText.setText(spannableString);
        } else {
            selectedText.setText(text);
        }
    }


    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(lxMenuView spinner, MenuItem item);// 消息跟踪事件
    }

    /**
     * Steps the selection by the sign of forward (negative back, positive on, zero stays) and
     * shows the new item's text; the listener is not told. Returns null and changes nothing when
     * the step leaves the list.
     */
    public MenuItem moveSelection(float forward) {
        MenuItem item= adapter.pickByOffset(forward);
        if (item != null)
            updateText(item.text);
        return item;
    }

    /**
     * Feeds the drop-down rows from the list it is given; it keeps no copy, so changes to that
     * list show after notifyDataSetChanged.
     */
    public static class LanguageAdapter extends BaseAdapter {
        private static final String TAG = "LanguageApt";
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<MenuItem> items = null;
        private MenuItem lastItem = null;
        /**
         * Row height in px; 60 until the view's first fixed-size layout sets it.
         */
        private int itemHeight = 60;
        private int normalColor = 0xffffffff;

        public LanguageAdapter(Context context, List<MenuItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public static void setNormalColor(LanguageAdapter adapter, int color) {
            adapter.setNormalColor(color);
        }

        private void setNormalColor(int color) {
            normalColor = color;
            notifyDataSetChanged();
        }

        /**
         * Clears flags without notifying; callers refresh the list afterwards.
         */
        public void clearSelection() {
            if (items == null) {
                return;
            }
            for (MenuItem item : items) {
                item.selected = false;
            }
        }

        public void setItemHeight(float height) {
            itemHeight = (int) height;
            notifyDataSetChanged();
        }

        /**
         * Marks only the given item, compared by reference, and redraws; an item not in the list
         * leaves every flag false.
         */
        public void select(MenuItem item) {
            if (items == null) {
                return;
            }
            for (MenuItem nItem : items) {
                nItem.selected = (nItem == item);
            }
            notifyDataSetChanged();
        }

        public MenuItem pickByOffset(float forward) {
            int index = 0;
            MenuItem item = null;
            if (items == null) {
                return null;
            }
            // without a selected item the first one is picked
            for (int pos = 0; pos < items.size(); pos++) {
                if (items.get(pos).selected) {
                    // Changing pos inside the loop is harmless because the break right after ends
                    // it. Example: with three items and index 2 selected, forward 1 gives index 3,
                    // out of range, so null is returned.
                    if (forward < 0) {
                        pos--;
                    } else if (forward > 0) {
                        pos++;
                    }
                    index = pos;
                    break;
                }
            }
            if(index >= 0 && index < items.size()){
                item=items.get(index);
            }
            // A successful pick moves the selected flag to the new item.
            if (item != null) select(item);
            return item;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler looks items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are built once and then reused; their size comes from itemHeight and the list
            // width at creation, so a recycled row keeps its old size.
            if (convertView == null) {
                convertView = new FrameLayout(context);
                viewHolder = new ViewHolder();
                viewHolder.setTitle(ViewUtil.createTextView(context, (FrameLayout) convertView, null, -1, 0, null));
                viewHolder.setDivider(ViewUtil.createDivider(context, (FrameLayout) convertView, 0xff999999));
                float parentWidth = parent.getWidth();
                // The divider is inset half a row from each side: a 400 px wide list with 100 px
                // rows gets a 300 px line starting at x = 50.
                float divInset = itemHeight * 0.5f;
                ViewUtil.setSize(parentWidth, itemHeight, (FrameLayout) convertView);
                ViewUtil.setBounds(0, 0, parentWidth, itemHeight, viewHolder.getTitle());
                ViewUtil.setBounds(divInset, 0, parentWidth - divInset * 2, 1, viewHolder.getDivider());

                viewHolder.getTitle().setTextSize(TypedValue.COMPLEX_UNIT_PX, itemHeight * 0.4f);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Object o = getItem(position);
            if (o instanceof MenuItem) {
                MenuItem item = (MenuItem) o;
                viewHolder.getTitle().setText(item.text);
                // The selected item is drawn red, all others in normalColor.
                viewHolder.getTitle().setTextColor(item.selected ? 0xffff0000 : this.normalColor);
            }
            // No divider above the first row.
            viewHolder.getDivider().setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        public static class ViewHolder {
            private TextView setTitle(TextView title) {
                this.title = title;
                return title;
            }

            private View divider;

            public View getDivider() {
                return divider;
            }

            public View setDivider(View divider) {
                this.divider = divider;
                return this.divider;
            }

            public TextView getTitle() {
                return title;
            }

            private TextView title;
        }
    }

    /**
     * One entry: the id matched by setItems, display text, an optional payload or timestamp, and
     * the selected flag the adapter manages.
     */
    public static class MenuItem implements Comparable<MenuItem> {
        public int menuId = -1;
        public Object payload = null;
        public String text = null;
        public long timestamp = 0;
        public boolean selected=false;

        public MenuItem(int menuId, String text, Object payload) {
            this.menuId = menuId;
            this.text = text;
            this.payload = payload;
        }

        @Override
        public int compareTo(MenuItem o) {
            // Sorts newer timestamps first: this.timestamp 5 against o.timestamp 3 gives v = -2,
            // so this comes before o.
            long v = o.timestamp - this.timestamp;
            if (v < 0) return -1;
            if (v > 0) return 1;
            return 0;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "mid=" + menuId +
                    ", obj=" + payload +
                    ", text='" + text + '\'' +
                    ", ymdh=" + timestamp +
                    ", isSel=" + selected +
                    '}';
        }

        public MenuItem(int menuId, String text, long timestamp) {
            this.menuId = menuId;
            this.text = text;
            this.timestamp = timestamp;
        }
    }

    public lxMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(@NonNull Context context) {
        this.context = context;
        // The image view starts hidden; updateText reads its drawable to build the inline image,
        // and while it is hidden the row text gets no side padding.
        ptImage = ViewUtil.createImageView(context, this, 0, true);
        ptImage.setVisibility(GONE);
        {
            // 按钮
            selectedText = ViewUtil.createTextView(this.context, this, null, -1, 0, this);
        }
        {
            // 组合框的消息列表显示
            listView = new ListView(this.context);
            addView(listView);
            // Click order: mark the item, show its text, close the list, then notify, so the
            // listener sees the finished state.
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MenuItem item = (MenuItem) parent.getAdapter().getItem(position);
                    getAdapter(lxMenuView.this).select(item);
                    applyText(lxMenuView.this, item.text);
                    setListVisibility(lxMenuView.this, false);
                    if (lxMenuView.this.listener != null) {
                        lxMenuView.this.listener.onMenuItemSelected(lxMenuView.this, item);
                    }
                }
            });
            adapter = new LanguageAdapter(this.context, items);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            // Starts closed with a transparent background.
            showList(false);
        }
    }

    private void showList(boolean show) {
        listView.setVisibility(show ? VISIBLE : GONE);
        // An open list gets a rounded background in bgColor with a radius of half a row; closed
        // uses colour 0.
        LxUtil.setRoundedBackground(show ? bgColor : 0, 0, 0, this.itemHeight / 2, this);
    }
}
