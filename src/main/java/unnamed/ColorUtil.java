package unnamed;

/** getColor(Context, int) and the other ContextCompat statics. */
public class ColorUtil extends androidx.core.content.ContextCompat {}
