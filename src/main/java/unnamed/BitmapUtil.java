/*
 * Scales bitmaps to a fixed height while keeping their aspect ratio.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapUtil {
    /**
     * The bitmap scaled to a height of size, keeping its aspect. A null bitmap is passed through,
     * and a size of 0 or less returns the input.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0)
            return bitmap;
        // The width follows the height ratio: 200 x 100 scaled to size 50 gives 100 x 50. The
        // width is at least 1, so a very tall, narrow bitmap still scales.
        int width = Math.max(1, Math.round((float) bitmap.getWidth() * size / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, size, true);
    }
}
