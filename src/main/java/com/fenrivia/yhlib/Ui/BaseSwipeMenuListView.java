/*
 * Touch handling and row wrapping meet in shared state. dispatchTouchEvent finds the MenuRow under
 * the finger on down, closes any other open row, then drives that row's offset while the gesture
 * is a swipe. MenuAdapter builds a MenuRow once per new view and resets its offset when the list
 * reuses it. openRow remembers the row left open after release, and setAdapter forgets both rows
 * because they belong to the old adapter's views.
 */
package com.fenrivia.yhlib.Ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.fenrivia.yhlib.Ui.swipemenu.OnMenuItemClickListener;
import com.fenrivia.yhlib.Ui.swipemenu.SwipeMenu;
import com.fenrivia.yhlib.Ui.swipemenu.SwipeMenuCreator;
import com.fenrivia.yhlib.Ui.swipemenu.SwipeMenuItem;

/**
 * A BaseListView whose rows can be swiped left to reveal a menu built by the SwipeMenuCreator.
 * Every adapter set on it is wrapped, so each row is the adapter's own row with its menu beside
 * it. Menu clicks report the data index (no header offset), unlike item clicks.
 */
public class BaseSwipeMenuListView extends BaseListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    /**
     * Pixels a finger must travel sideways before the gesture counts as a swipe, taken from the
     * system's scaled touch slop.
     */
    private int touchSlop;
    /**
     * Where the current gesture went down, in this view's coordinates; each move is measured from
     * here.
     */
    private float downX;
    private float downY;
    /**
     * True from the move that crosses the slop until up or cancel; while true the list itself gets
     * no events.
     */
    private boolean swiping;
    /**
     * touchRow's offset at down, so dragging an already open row continues from -menuWidth instead
     * of jumping to closed.
     */
    private int startOffset;
    /**
     * Row under the finger at down, or null for headers, footers and empty space.
     */
    private MenuRow touchRow;
    private MenuRow openRow;

    public BaseSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        onMenuItemClickListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        touchRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * A horizontal move past the touch slop on a row with a menu becomes a swipe: the list's own
     * handling (clicks, pull-to-refresh) is cancelled and the row follows the finger. On release
     * the menu stays open when more than half of it shows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Outside any row pointToPosition gives INVALID_POSITION, the child index falls
                // out of range and getChildAt gives null, so touchRow stays null.
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = child instanceof MenuRow ? (MenuRow) child : null;
                // Touching anywhere but the open row closes it first, so at most one menu is left
                // open.
                if (openRow != null && openRow != touchRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                startOffset = touchRow == null ? 0 : touchRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Rows whose menu has no items (width 0) and touches outside rows are left
                // entirely to the list.
                if (touchRow == null || touchRow.menuWidth == 0) {
                    break;
                }
                float dx = ev.getX() - downX;
                // A swipe starts only once horizontal travel passes the slop and beats vertical
                // travel. Example: slop 16, dx -20 and dy 5 starts one; dx -20 and dy 30 stays a
                // scroll.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list gets a cancel so it drops its pressed state and pending click
                    // before the row takes over; the copy is recycled because it was obtained.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Example: an open row at -200 dragged right by 50 goes to -150; setOffset
                    // clamps the result.
                    touchRow.setOffset(startOffset + (int) dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Integer half of the width decides. Example: menuWidth 200, offset -120: 120
                    // > 100, so it snaps to -200 and stays open; at -90 it closes to 0.
                    boolean open = -touchRow.offset > touchRow.menuWidth / 2;
                    touchRow.setOffset(open ? -touchRow.menuWidth : 0);
                    openRow = open ? touchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One list row: the adapter's row with the menu items lined up to its right, outside the
     * row until it is moved left by offset pixels.
     */
    class MenuRow extends FrameLayout {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int menuWidth;
        int position;
        int offset;

        MenuRow(View content, SwipeMenu menu) {
            super(content.getContext());
            this.content = content;
            this.menu = menu;
            // AbsListView params, since the row is a direct child of the list.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackgroundDrawable(item.getBackground());
                if (item.getIcon() != null) {
                    ImageView icon = new ImageView(getContext());
                    icon.setImageDrawable(item.getIcon());
                    itemView.addView(icon);
                }
                // Copied into a final so each click listener reports its own item index.
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is read at click time, so a reused row reports the position it
                        // shows now.
                        setOffset(0);
                        openRow = null;
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // menuWidth is the sum of the item widths, and is the full swipe distance.
                menuWidth += item.getWidth();
            }
            addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            // Starts closed, with the menu translated just past the right edge.
            setOffset(0);
        }

        /**
         * Moves the row left by -offset pixels, kept between closed (0) and fully open.
         */
        void setOffset(int offset) {
            // Example: menuWidth 200: setOffset(50) gives 0, setOffset(-300) gives -200.
            this.offset = Math.max(-menuWidth, Math.min(0, offset));
            content.setTranslationX(this.offset);
            // At offset 0 the menu is moved its own width right, out of sight; at -menuWidth it
            // sits flush with the right edge.
            menuView.setTranslationX(menuWidth + this.offset);
        }
    }

    /**
     * Hands the inner row of a reused MenuRow back to the wrapped adapter as convertView, so its
     * own reuse through the view's tag keeps working. Observers go to the wrapped adapter, so its
     * notifyDataSetChanged reaches the list.
     */
    class MenuAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView == null) {
                // A menu is built only for a new row, from the view type of the position it is
                // first made for; with no creator it stays empty and that row never swipes.
                SwipeMenu menu = new SwipeMenu(getContext());
                menu.setViewType(adapter.getItemViewType(position));
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(adapter.getView(position, null, parent), menu);
            } else {
                // The list hands back only views this adapter made, recycled by the wrapped
                // adapter's view types.
                row = (MenuRow) convertView;
                // A reused row must not show the menu it had open for another position.
                row.setOffset(0);
                // The wrapped adapter must fill the view it is given: its return value is dropped
                // and row.content is what shows.
                adapter.getView(position, row.content, parent);
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
