package com.lorvivo.ShangYouCJ.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that reports each selected page and, at the end of each swipe, in which
 * direction a page was there to go to.
 */
public class CustomViewPager extends ViewPager {

    public interface ChangeViewCallback {
        /**
         * Called when a swipe ends. isToLeft: the swipe went left (towards the next page) and a
         * next page exists; isToRight: the swipe went right and a previous page exists. Both
         * false: the swipe pushed past the first or the last page.
         */
        void changeView(boolean isToLeft, boolean isToRight);

        /**
         * Called with the index of each newly selected page.
         */
        void getCurrentPageIndex(int index);
    }

    private ChangeViewCallback changeViewCallback;
    private final int touchSlop;
    private float downX;
    private int downItem;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (changeViewCallback != null) {
                    changeViewCallback.getCurrentPageIndex(position);
                }
            }
        });
    }

    public void setChangeViewCallback(ChangeViewCallback callback) {
        changeViewCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downItem = getCurrentItem();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (changeViewCallback != null && getAdapter() != null && Math.abs(dx) > touchSlop) {
                    boolean isToLeft = dx < 0 && downItem < getAdapter().getCount() - 1;
                    boolean isToRight = dx > 0 && downItem > 0;
                    changeViewCallback.changeView(isToLeft, isToRight);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
