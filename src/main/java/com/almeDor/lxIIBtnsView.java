/*
 * Draws a row with an icon, a title that can wrap onto several lines, an optional action image at
 * the right edge, a bottom divider, and a row of image items that can be highlighted as selected.
 * Children are placed only by layoutChildren. It runs once setLayoutParams gives an exact width
 * and height, and those sizes are cached so later setters can lay out again. Clicks come through
 * onClick. The action image notifies the listener, and any other item goes through setSelItem,
 * which recolours every item and then notifies the listener.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import unnamed.ViewUtil;

public class lxIIBtnsView extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxIIBtnsView";
    /**
     * Input to create: id is passed to the new image as both of its drawable resources, and data
     * is copied onto the image for getObjectList.
     */
    public static class ItemData {
        public int id = 0;
        public Object data = null;
        public ItemData(int id, Object data) {
            this.id = id;
            this.data = data;
        }
    }
    public interface Listener {
        void onActionClick(lxIIBtnsView view);
        void onItemSelected(lxIIBtnsView view, lxImg img);
    }

    private Context context = null;

    private ImageView icon  = null;
    private TextView title = null;
    private lxImg actionImg = null;
    private ViewGroup divider = null;
    private final List<lxImg> items = new ArrayList<>();

    public Object tag = null;
    public int selValue = -1;
    public Listener listener = null;

    private int selKey = -1;
    private int selColor = 0xFF00ACEB;
    private float textScale = 0.3f;
    private float btnHScale = 1.0f;
    private @StringRes int textRes = 0x0;
    /**
     * When true, the last item sits next to the action image and earlier items step leftwards.
     * When false, the first item starts where the title ends, at 2.5h.
     */
    private boolean reversed = true;

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float imgSelScale = 0.6f;
    private float viewWidth = 0.0f;
    private float viewHeight = 0.0f;

    /**
     * Half the item height, set by layoutChildren and used by both setSelItem overloads. It is 0
     * before the first layout, so a selection made earlier gets square corners.
     */
    private float cornerRadius = 0;

    /**
     * Last item chosen through either setSelItem. It only lets a repeat selection of the same item
     * return early; getSelItem reads the items' own flags instead.
     */
    private lxImg selItem = null;

    public lxIIBtnsView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxIIBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxIIBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.icon = ViewUtil.createImageView(this.context, this, 0x0, true);
        this.title = ViewUtil.createTextView(this.context, this, null, 0xFFFFFFFF, -1, null);
        this.actionImg = ViewUtil.createImage(this.context, this, false, 0x0, 0x0, this);

        this.divider =  ViewUtil.createDivider(this.context, this, 0x30FFFFFF);
        this.divider.setVisibility(View.GONE);

        this.title.setSingleLine(false);
    }

    /**
     * Each item's index is its position in the list, so setSelItem(int) matches by position here,
     * while addItem stores the caller's id instead. The scale setters only store values and no
     * layout has run yet, so the first sized setLayoutParams applies 0.25 and 0.42.
     */
    public static lxIIBtnsView create(Context context, ViewGroup parent, int icon, int text, int on, int off, int sel, ItemData... items) {
        lxIIBtnsView view = new lxIIBtnsView(context);
        view.setHeader(icon, text, on, off);
        view.selColor = sel;
        if(null != items) {
            int i = 0;
            for(ItemData item : items) {
                lxImg img = ViewUtil.createItemImage(context,view, false, item.id, item.id, true, view);
                img.index = i++;
                img.data = item.data;
                view.items.add(img);
            }
        }
        view.setDividerVisible(true);
        view.setTscl(0.25f);
        view.setBtnHScl(0.42f);

        if(null != parent)
            parent.addView(view);
        return view;
    }

    /**
     * Example with w 1000, h 100 and btnHScale 0.42: items are 42 high at top 29 with corner
     * radius 21. 3.5h covers the icon, the 1.5h title and the action image, leaving 650. So sh =
     * 650 / 3 * 0.9 = 195, rspc = (650 - 585) / 2 = 32.5 and step = 227.5. The three slots start
     * at x 250, 477.5 and 705.
     */
    private void layoutChildren(float w, float h) {
        // Nothing is placed while the cached size is still zero, which lasts until setLayoutParams
        // supplies exact pixels.
        if(w <= 0.0f || h <= 0.0f)
            return;
        float hScl = h * btnHScale;
        int ph = (int)(h * 0.25f);
        cornerRadius = hScl / 2.0f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * textScale);
        LxUtil.setFrameLayoutParams(0.0f, 0.0f, h, h, icon);

        LxUtil.setFrameLayoutParams(h, 0.0f, h * 1.5f, h, title);
        LxUtil.setFrameLayoutParams(w - h, 0.0f, h, h, actionImg);
        LxUtil.setFrameLayoutParams(ph, h - 1.0f, w - ph * 2, 1.0f, divider);
        title.setPadding(0,0,ph,0);

        float sh = (w - 3.5f * h) / 3.0f * 0.9f;
        float psx =w - h - sh;
        float rspc = ((w - 3.5f * h) - 3.0f * sh) / 2;
        float step = sh + rspc;
        // Reversed order fills from psx leftwards. A fourth item in the example would start at 705
        // - 3 * 227.5 = 22.5, over the icon.
        if(reversed) {
            float x = psx;
            for(int i = items.size() - 1; i>= 0; i--) {
                lxImg img = items.get(i);
                LxUtil.setFrameLayoutParams(x, (h - hScl) / 2.0f, sh, hScl, img);
                x = x - step;
            }
        }
        else {
            float x = (h * 1.5f + h);
            for(int i = 0; i < items.size(); i ++) {
                lxImg img = items.get(i);
                LxUtil.setFrameLayoutParams(x, (h - hScl) / 2.0f, sh, hScl, img);
                x = x + step;
            }
        }
    }

    public String getTitle() {
        return null == title ? "" : title.getText().toString();
    }

    public void setTitleWithColor(String t, int c) {
        if(null == title)
            return;
        title.setTextColor(c);
        title.setText(t);
    }

    /**
     * Unlike create, the caller's id becomes the index that setSelItem(int) matches, and offRes is
     * passed before onRes. data is not assigned here, so getObjectList returns whatever the image
     * already holds.
     */
    public void addItem(int id, int onRes, int offRes) {
        lxImg img = ViewUtil.createItemImage(context, this, false, offRes, onRes, true, this);
        img.index = id;
        items.add(img);
        layoutChildren(viewWidth, viewHeight);
    }

    public void setDividerVisible(boolean show) {
        divider.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * text is a string resource id, kept in textRes so refreshTitle can reapply it. The action
     * image is hidden only when both on and off are 0.
     */
    public void setHeader(int icon, int text, int on, int off) {
        textRes = text;
        this.icon.setImageResource(icon);
        title.setText(text);

        actionImg.setResources(off, on);
        actionImg.setVisibility(0 == on && 0 == off ? GONE : VISIBLE);
    }
    public List<Object> getObjectList() {
        List<Object> objectList = new ArrayList<>();
        for(lxImg img : items)
            objectList.add(img.data);
        return objectList;
    }
    /**
     * Returns the first item whose own selected flag is set, or null.
     */
    public lxImg getSelItem() {
        for(lxImg img : items) {
            if(img.getSel())
                return img;
        }
        return null;
    }
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        layoutChildren(viewWidth,viewHeight);
    }
    public void refreshTitle() {
        // A title set only through setText has no resource to re-resolve.
        if(0 != textRes)
            title.setText(textRes);
    }
    @Override
    public void onClick(View v) {
        // actionImg is itself an lxImg, so this test must come first or a click on the action
        // image would change the selection.
        if(v == actionImg) {
            if(null != listener)
                listener.onActionClick(this);
        }
        else if(v instanceof lxImg) {
            setSelItem((lxImg)v);
        }
    }

    /**
     * Only stores the value; layoutChildren reads it on its next run.
     */
    public void setBtnHScl(float s) {
        btnHScale = s;
    }

    public void setBtnsGyR(boolean r) {
        reversed = r;
        layoutChildren(viewWidth,viewHeight);
    }


    public void setImgSel(float scale) {
        imgSelScale = scale;
        layoutChildren(viewWidth, viewHeight);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only exact sizes reach layoutChildren. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they skip layout and keep the previous cached size.
        super.setLayoutParams(params);
        if(params.width >= 0 && params.height >= 0)
            layoutChildren(viewWidth = params.width, viewHeight = params.height);
    }

    /**
     * The same item again returns early, so the listener is not notified twice. Every item is
     * recoloured, selColor for the chosen one and grey for the rest. Passing null after a
     * selection clears every highlight and notifies with null.
     */
    public void setSelItem(lxImg item) {
        if(selItem == item)
            return;
        selItem = item;
        for(lxImg img : items) {
            img.setSel(img == item);
            LxUtil.setRoundedBackground(img.getSel() ? selColor : 0xFF626262, 0x0, 0, cornerRadius, img);
        }
        if(null != listener)
            listener.onItemSelected(this, item);
    }

    public void setText(String v) {
        title.setText(v);
    }

    public void setTscl(float v) {
        textScale = v;
    }

    /**
     * Matches by index and never notifies the listener. selItem is cleared first, so an id with no
     * match leaves nothing selected. If several items share the id, all are highlighted and the
     * last becomes selItem.
     */
    public void setSelItem(int id) {
        selItem = null;
        for(lxImg img : items) {
            img.setSel(img.index == id);
            if(img.getSel())
                selItem = img;
            LxUtil.setRoundedBackground(img.getSel() ? selColor : 0xFF626262, 0x0, 0, cornerRadius, img);
        }
    }
}
