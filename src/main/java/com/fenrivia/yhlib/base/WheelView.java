/*
 * Keeps the wheel's position as two numbers, an item index and a pixel offset under one item
 * height, and every movement passes through doScroll to update them. A drag feeds doScroll
 * directly through the GestureDetector. A fling or a settling turn runs a Scroller, and
 * computeScroll passes its per-frame movement to doScroll. When the finger lifts without a fling,
 * or the Scroller ends, justify starts a short scroll to the nearest item. onDraw reads the same
 * two numbers to place the rows, and listeners hear of each index change.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel showing five items with the current one in the middle band. Dragging or flinging
 * turns it, and it always comes to rest on an item. A cyclic wheel wraps from the last item to the
 * first.
 */
public class WheelView extends View {
    /**
     * Sets the measured height to five rows; onDraw draws one more row beyond each edge.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    /**
     * How far the items are drawn below their resting place, in pixels. It stays within one item
     * height: each full item height moves currentItem by one.
     */
    private int scrollingOffset = 0;
    /**
     * The Scroller position already passed to doScroll; computeScroll sends only the difference,
     * so both scroll starts reset it to 0.
     */
    private int lastScrollY;
    /**
     * Twice the text size: at a scaledDensity of 2 the text is 40 px, so each row is 80 px.
     */
    private final int itemHeight;
    private final Paint itemsPaint;
    private final Paint bandPaint;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 20 scaled pixels, so the user's font-size setting also changes the row height.
        itemsPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint = new Paint();
        bandPaint.setColor(0x22000000);
        itemHeight = (int) (itemsPaint.getTextSize() * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling or settling scroll so the finger catches the wheel.
                // Returning true makes the detector go on delivering the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so negating it makes a downward
                // finger move positive, as doScroll expects.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at 0 with bounds at half of Integer.MAX_VALUE, which in practice do not
                // limit the fling; a non-cyclic wheel is stopped by doScroll.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        // With long press on, the detector stops calling onScroll after a long press, so a slow
        // held drag would freeze.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollingOffset = 0;
        // The measured width depends on the items, so a new adapter needs a new layout as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps on a cyclic wheel and is ignored otherwise. A change is
     * reported to the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Brings the index into 0..count-1 even when it is negative: with count 5, -1 gives 4
            // and 7 gives 2.
            index = ((index % count) + count) % count;
        }
        // Drops any part-turn, so the new item is drawn exactly in the band.
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeItem(int index) {
        // Only a real change is reported; setting the same index calls no listener.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    /**
     * Moves the items down by delta pixels (up when negative). A non-cyclic wheel stops at its
     * first and last items.
     */
    private void doScroll(int delta) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // Adds the move to the part-turn left from earlier moves, so several small drags add up to
        // whole items.
        scrollingOffset += delta;
        // Java division truncates toward zero, so the offset keeps its sign and stays within one
        // item height. Example with itemHeight 80: offset 30 plus delta 100 gives 130, steps 1,
        // pos currentItem-1, and 50 is left over.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // Past the first item: only as many steps as lead to item 0 are taken.
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            // Here steps is negative. With count 5, currentItem 3 and offset -170, pos would be 5,
            // so steps becomes -1, pos 4, and the offset becomes -90.
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        changeItem(pos);
        // At an end of a non-cyclic wheel, an offset pointing past that end is dropped, so the
        // wheel cannot be pulled beyond its first or last item.
        if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * Turns the wheel to the nearest item.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            return;
        }
        // With a part-turn of half an item or less, the wheel turns back. Otherwise it turns on to
        // the next item, and doScroll then moves currentItem. With itemHeight 80, offset 30 gives
        // -30; offset 50 gives +30 and reaches 80, one step; offset -50 gives -30 and reaches -80.
        int distance = -scrollingOffset;
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            distance = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
        }
        lastScrollY = 0;
        // A 200 ms scroll from 0; computeScroll delivers it to doScroll frame by frame.
        scroller.startScroll(0, 0, 0, distance, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset still returns true on the frame that finishes, so isFinished below
        // sees the end of a fling and starts the settling scroll. When that settling scroll ends,
        // justify finds offset 0 and stops.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                justify();
            }
            // Asks for the next frame so computeScroll runs again while the Scroller moves.
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            // Touches are consumed even without an adapter.
            return true;
        }
        // On ACTION_UP the detector returns true only when onFling handled it, so a plain drag is
        // settled here. A fling settles when its Scroller ends.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    /**
     * The width fits the longest item, or getMaximumLength() digits when that is not -1; the
     * height fits five items.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    textWidth = Math.max(textWidth, itemsPaint.measureText(item));
                }
            }
            // Leaves room for getMaximumLength() widest-digit strings: with a "0" 11 px wide and
            // length 4, at least 44 px.
            if (adapter.getMaximumLength() > 0) {
                textWidth = Math.max(textWidth, itemsPaint.measureText("0") * adapter.getMaximumLength());
            }
        }
        // Adds half an item height of margin to the text width; resolveSize then fits both sizes
        // to the parent's constraints.
        int width = (int) Math.ceil(textWidth) + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        // The band marks the middle row and is drawn even with no adapter or no items.
        canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, bandPaint);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        // ascent is negative and descent positive, so this shift puts the middle of the glyphs on
        // the row's center line rather than its baseline.
        float textOffset = -(itemsPaint.ascent() + itemsPaint.descent()) / 2;
        // 5 / 2 + 1 = 3, so rows -3..3 are drawn; the outer pair is the row sliding into view
        // during a turn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String item = adapter.getItem(index);
            if (item == null) {
                continue;
            }
            itemsPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Each row is drawn i item heights from the center, moved by the part-turn, so the
            // whole column slides as scrollingOffset changes.
            canvas.drawText(item, getWidth() / 2f, centerY + i * itemHeight + scrollingOffset + textOffset, itemsPaint);
        }
    }

    public interface OnWheelChangedListener {
        /**
         * Called when the current item changes, with the old and new item indexes.
         */
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }
}
