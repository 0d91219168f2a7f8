/*
 * An ImageSpan whose drawable is drawn vertically centred on the line's text instead of on the
 * baseline, with helpers that turn a drawable into a bitmap and scale it. draw reads the
 * drawable's current bounds for its height and moves the canvas to place it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An image span drawn centred on the text's font metrics, on every API level. */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    /** The drawable as a bitmap, or null when there is no drawable or it has no size. */
    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, without drawing a new one.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return null;
        // Other drawables are rendered once, at their intrinsic size, onto a new ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the new canvas; with the default empty bounds the drawable would
        // draw nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        return BitmapUtil.scaleBitmap(bitmap, size);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text's middle is at y + (ascent + descent) / 2; the image's middle goes there.
        int transY = y + (fm.ascent + fm.descent) / 2 - drawable.getBounds().height() / 2;
        // save and restore undo the translation, so text and spans drawn after this one are not
        // shifted.
        canvas.save();
        // Example: baseline y 100, ascent -30, descent 8 and an image 40 high give transY = 100 -
        // 11 - 20 = 69. The image then spans 69 to 109 around the text middle at 89.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
