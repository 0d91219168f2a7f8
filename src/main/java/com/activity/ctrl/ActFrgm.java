/*
 * Hosts two ChartFrame fragments in one container under a top bar with a back image, a help image
 * and a help button, and switches between them with slide animations. The intent extra
 * EXTRA_ACT_TYPE decides which help controls are visible and which frame opens first. Clicks on
 * the help image or button go through selectFrame to showFrame, which builds the fragment
 * transaction and updates currentFrame. onBackPressed then offers the back press to currentFrame
 * first. onScreenSizeChanged and onThemeRefresh use the views that onScreenInit creates, so they
 * depend on init having completed.
 */
package com.activity.ctrl;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.activity.ActBasic;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.mjx.becozy.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartFrame;
import unnamed.ChartFrameOne;
import unnamed.ChartFrameTwo;
import unnamed.ViewUtil;

public class ActFrgm  extends ActBasic implements View.OnClickListener {
    private static final String TAG = "ActChart";
    public final static String EXTRA_ACT_TYPE = "eEnActType";

    private int actType = 0;
    private ViewGroup rootLayout = null;
    private ViewGroup frameContainer = null;
    private ViewGroup topBar = null;
    private lxImg backImage = null;
    private lxImg helpImage = null;
    private lxBtn helpButton = null;

    private final List<ChartFrame> frames = new ArrayList<>();
    /**
     * The frame last passed to showFrame, or the visible frame found again after a recreate; it is
     * null until one of these happens.
     */
    private ChartFrame currentFrame = null;

    /**
     * A positive direction slides the new frame in from the right and a negative one from the
     * left; zero keeps the default transition. The transaction either adds the frame and hides the
     * old one, or only swaps their visibility.
     */
    private void showFrame(ChartFrame frame, int direction) {
        if (frame == null)
            return;

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (direction > 0)
            ft.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        else if (direction < 0)
            ft.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);

        // Two paths keyed on frame.isAdded(). The first passes the container id and uses the frame's
        // class name as its tag. The second does nothing when the frame is already current.
        if (!frame.isAdded()) {
            if (currentFrame != null)
                ft.hide(currentFrame);
            // Tagging with the class name is what lets onScreenInit find this fragment with
            // findFragmentByTag after the activity is recreated.
            ft.add(frameContainer.getId(), frame, frame.getClass().getName());
        } else {
            if (currentFrame != frame)
                ft.hide(currentFrame).show(frame);
        }

        // Stored before ft.commit() so the next showFrame call and onBackPressed work with the frame
        // just chosen.
        currentFrame = frame;
        // commit() schedules the transaction, so the fragment changes happen after this method
        // returns, while currentFrame is already updated.
        ft.commit();
    }

    @Override
    public void onScreenInit() {
        rootLayout = getViewGroup(0);
        frameContainer = getViewGroup(1);
        topBar = getViewGroup(2);
        // Without the root or the container, init stops here, before any frame or top-bar control
        // is created.
        if (frameContainer == null || rootLayout == null)
            return;
        rootLayout.setVisibility(View.VISIBLE);
        frameContainer.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBgColor));
        // A missing extra gives 0. For example, 0 shows only the help image and opens frame 0, 1
        // shows only the help button and opens frame 1, and 2 shows both and opens frame 0.
        actType = getIntent().getIntExtra(EXTRA_ACT_TYPE, 0);
        // The list is rebuilt on every init. Index 0 is ChartFrameOne and index 1 is
        // ChartFrameTwo, which are the indexes selectFrame and onClick use. After a recreate the
        // fragment manager has restored the frames under their tags, so those are reused and the
        // shown one is current.
        frames.clear();
        final Fragment one = getSupportFragmentManager().findFragmentByTag(ChartFrameOne.class.getName());
        final Fragment two = getSupportFragmentManager().findFragmentByTag(ChartFrameTwo.class.getName());
        frames.add(one instanceof ChartFrameOne ? (ChartFrame) one : new ChartFrameOne());
        frames.add(two instanceof ChartFrameTwo ? (ChartFrame) two : new ChartFrameTwo());
        for (ChartFrame elem : frames) {
            // frameMode is set to 0 on reused frames as well as new ones, so a restored frame does
            // not keep an earlier mode.
            elem.frameMode = 0;
            // On a fresh start neither frame is added yet, so currentFrame is not set here and the
            // first showFrame adds frame without hiding anything.
            if (elem.isAdded() && !elem.isHidden())
                currentFrame = elem;
        }
        final int nor = ContextCompat.getColor(this, R.color.ActChartHelpNorColor);
        final int sel = ContextCompat.getColor(this, R.color.ActChartHelpSelColor);
        backImage = ViewUtil.createImg(this, topBar, false, R.mipmap.return_nor, R.mipmap.return_sel, true, this);
        helpImage = ViewUtil.createImg(this, topBar, false, R.mipmap.help_nor, R.mipmap.help_sel, true, this);
        helpButton = ViewUtil.createBtn(this, topBar, true, getString(R.string.helpTitleTxt), nor, sel, this);
        helpImage.setVisibility(actType == 0 || actType == 2 ? View.VISIBLE : View.GONE);
        helpButton.setVisibility(actType == 1 || actType == 2 ? View.VISIBLE : View.GONE);
        selectFrame(actType == 1 ? 1 : 0, 0);
    }

    @Override
    public void onScreenSizeChanged(float width, float height) {
        // The button height and the back image size are 15% of the shorter side, and each help
        // control is a quarter of the width wide. For example, 1080x1920 gives 162 px and 270 px,
        // and the button text is 162*0.35 = 56.7 px.
        final float baseSize = Math.min(width, height) * 0.15f;
        final float buttonH = baseSize;
        final float w25 = width * 0.25f;
        final boolean hasHelpImage = helpImage.getVisibility() == View.VISIBLE;
        final boolean hasHelpButton = helpButton.getVisibility() == View.VISIBLE;
        final boolean sideBySide = hasHelpImage && hasHelpButton;
        ViewUtil.setViewRect(0, 0, width, height, rootLayout);
        ViewUtil.setViewRect(0, 0, width, height, frameContainer);
        ViewUtil.setViewRect(0, 0, width, height, topBar);
        ViewUtil.setViewRect(0, 0, baseSize, baseSize, backImage);
        // With both controls shown they sit side by side and meet at the centre: 270..540 and
        // 540..810 for a width of 1080. Otherwise both get the same centred slot at (1080-270)/2 =
        // 405, and only one of them is visible.
        if (sideBySide) {
            final float x0 = width / 2;
            ViewUtil.setViewRect(x0 - w25, 0, w25, buttonH, helpImage);
            ViewUtil.setViewRect(x0, 0, w25, buttonH, helpButton);
        }
        else {
            final float offsets = (width - w25) / 2;
            ViewUtil.setViewRect(offsets, 0, w25, buttonH, helpImage);
            ViewUtil.setViewRect(offsets, 0, w25, buttonH, helpButton);
        }
        helpButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * 0.35f);
        // When the list from getSupportFragmentManager().getFragments() is null or empty there is nothing to relayout. Otherwise
        // every ChartFrame in it gets refreshLayout for the new size.
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().size() <= 0)
            return;
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Other fragment types held by the manager are skipped, so only chart frames get
            // refreshLayout.
            if (!(fragment instanceof ChartFrame))
                continue;
            ((ChartFrame) fragment).refreshLayout();
        }
    }

    @Override
    public void onThemeRefresh() {
        // The colors are resolved again because the same color resources give different values
        // once the theme changes.
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.mainBgColor));
        final int nor = ContextCompat.getColor(this, R.color.ActChartHelpNorColor);
        final int sel = ContextCompat.getColor(this, R.color.ActChartHelpSelColor);
        helpImage.setResources(R.mipmap.help_nor, R.mipmap.help_sel);
        helpButton.applyTextColors(nor, sel);

    }

    /**
     * The index is clamped into the frame list, so 5 becomes 1 and -3 becomes 0 with two frames.
     * After that, the help image is highlighted for frame 0 and the help button for frame 1.
     */
    public void selectFrame(int index, int direction) {
        if (index < 0)
            index = 0;
        else if (index > Math.max(frames.size() - 1, 0))
            index = Math.max(frames.size() - 1, 0);
        showFrame(frames.get(index), direction);
        helpImage.setSel(index == 0);
        helpButton.setSel(index == 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If the current frame's handleBack returns true the press is consumed; otherwise the
        // activity handles it as usual.
        if (currentFrame != null && currentFrame.handleBack())
            return;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            finish();
        } else if (v == helpImage) {
            // The help image always goes to frame 0 sliding in from the left, and the help button
            // goes to frame 1 from the right.
            selectFrame(0, -1);
        } else if (v == helpButton) {
            selectFrame(1, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // tag is set before super.onCreate so that the base class already has it while its own
        // onCreate runs.
        tag = TAG;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
