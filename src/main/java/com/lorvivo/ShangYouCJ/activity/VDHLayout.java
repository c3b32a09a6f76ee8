package com.lorvivo.ShangYouCJ.activity;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical column of an adapter's rows, each of which can be dragged anywhere inside the
 * layout with a ViewDragHelper. A dragged row stays where it was dropped until the next layout.
 */
public class VDHLayout extends LinearLayout {

    private final ViewDragHelper dragHelper;

    public VDHLayout(Context context) {
        this(context, null);
    }

    public VDHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int max = getWidth() - getPaddingRight() - child.getWidth();
                return Math.max(getPaddingLeft(), Math.min(left, max));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int max = getHeight() - getPaddingBottom() - child.getHeight();
                return Math.max(getPaddingTop(), Math.min(top, max));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth() - child.getWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getHeight() - child.getHeight();
            }
        });
    }

    /**
     * Replaces the children with one view per adapter row, each as wide as its content so it
     * can move sideways too.
     */
    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}
