/*
 * FlipView flips between two stacked child views with a 3D turn when tapped. The first layout
 * takes child 0 as the back and hides it, and child 1 as the front. A click toggles isBack and
 * starts a 500 ms quarter turn. When that ends, SwapViews shows the other child and runs a second
 * 500 ms quarter turn back to 0, so a full flip takes about one second.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class FlipView extends FrameLayout implements View.OnClickListener {
    private View backCover;
    private View frontCover;
    /**
     * isBack is true while the back child is the side shown or being turned to; SwapViews reads it
     * when the first half ends.
     */
    private boolean isBack = false;

    public FlipView(Context context) {
        super(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the view as its own click listener, so a tap anywhere on it starts a flip.
        setOnClickListener(this);
        setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs only on the first changed layout, because backCover is set afterwards. The
        // view needs at least two children: only index 0 and index 1 are used.
        if (changed && backCover == null) {
            backCover = getChildAt(0);
            backCover.setVisibility(View.GONE);
            frontCover = getChildAt(1);
        }
    }

    /* 对控件执行前半段3D旋转动画 */
    private void applyRotation(float start, float end) {
        // The turn pivots on the view's centre; for example, a 200x100 view turns about (100, 50).
        final float centerX = getWidth() / 2.0f;
        final float centerY = getHeight() / 2.0f;
        Rotate3d rotation = new Rotate3d(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        // Fill-after holds the view at the end angle (±90, edge-on) until the second half starts.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        /* 为动画设置一个动画监听器，当动画结束时会调用SwapViews.run()中的代码 */
        rotation.setAnimationListener(new DisplayNextView());
        startAnimation(rotation);
    }

    @Override
    public void onClick(View v) {
        // isBack is toggled before animating. Flipping to the back goes 0→90 and then -90→0;
        // flipping to the front goes 0→-90 and then 90→0, so neither side ends mirrored.
        isBack = !isBack;
        if (isBack) {
            applyRotation(0, 90);
        } else {
            applyRotation(0, -90);
        }
    }

    /* 前半段动画结束后会调用这里的代码，切换视图并执行另一个动画显示转入的View */
    private final class DisplayNextView implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // post queues SwapViews on the UI thread, so the swap and the second animation start
            // after this callback returns.
            post(new SwapViews());

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private final class SwapViews implements Runnable {

        @Override
        public void run() {
            final float centerX = getWidth() / 2.0f;
            final float centerY = getHeight() / 2.0f;
            Rotate3d rotation;
            /* 根据当前朝向显示前视图或后视图，并执行后半段旋转动画 */
            if (!isBack) {
                backCover.setVisibility(View.GONE);
                frontCover.setVisibility(View.VISIBLE);
                frontCover.requestFocus();
                // The second half starts from the edge-on angle opposite to the first half and
                // ends at 0, so the incoming side ends face-on.
                rotation = new Rotate3d(90, 0, centerX, centerY, 310.0f, false);
            } else {
                frontCover.setVisibility(View.GONE);
                backCover.setVisibility(View.VISIBLE);
                backCover.requestFocus();
                rotation = new Rotate3d(-90, 0, centerX, centerY, 310.0f, false);
            }
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            startAnimation(rotation);
        }
    }
}
