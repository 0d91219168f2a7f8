/*
 * Base class for the frames of the records screen. onCreateView creates a FrameLayout root, lets
 * the subclass fill it through onCreateFrame, then lays it out once through refreshLayout.
 * refreshLayout reads the host activity's size and passes width, height and the top bar height to
 * layoutFrame. Subclasses therefore place their views in layoutFrame, which can run again on every
 * size change, and only create them in onCreateFrame.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.activity.ActBasic;

/**
 * A frame of the records screen (ActFrgm). Each frame builds its views in code on a FrameLayout
 * and places them for the activity's size, below the screen's top bar.
 */
public abstract class ChartFrame extends Fragment {
    /** The frame's mode; for the records frame it is the selected tab (0 = day, the first). */
    public int frameMode = 0;
    /**
     * Null until onCreateView runs; refreshLayout ignores calls made before the view exists.
     */
    protected FrameLayout root = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        onCreateFrame(inflater.getContext(), root);
        // The activity's first size change runs before this frame is added, so it lays itself
        // out here once.
        refreshLayout();
        return root;
    }

    protected abstract void onCreateFrame(Context context, FrameLayout root);

    /** Places the frame's views for the activity's current size. */
    public void refreshLayout() {
        // Also skipped when the frame is detached or hosted by an activity that is not an
        // ActBasic.
        if (root == null || !(getActivity() instanceof ActBasic))
            return;
        final ActBasic act = (ActBasic) getActivity();
        // Example: a 1080 x 1920 activity gives a top of 162 px.
        final float width = act.getScreenWidth(), height = act.getScreenHeight();
        // The top bar of ActFrgm is 15% of the shorter side high.
        layoutFrame(width, height, Math.min(width, height) * 0.15f);
    }

    protected abstract void layoutFrame(float width, float height, float top);

    /** Called on the back key before the screen closes; true when the frame used it. */
    public boolean handleBack() {
        return false;
    }
}
