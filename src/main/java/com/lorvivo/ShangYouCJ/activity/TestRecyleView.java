/*
 * Wraps the given titles in a RecyclerView adapter and attaches an ItemTouchHelper to the view.
 * The helper reports drags to the adapter, which moves the entry in that list and tells the view.
 * It also reports the start and end of a drag to the row holder, which highlights the row.
 */
package com.lorvivo.ShangYouCJ.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.view.recycleDragHelper.ItemTouchHelperAdapter;
import com.lorvivo.ShangYouCJ.view.recycleDragHelper.ItemTouchHelperViewHolder;

import java.util.List;

/**
 * A strip of titles that can be put in another order by long-pressing one and dragging it. The
 * order changes in the list it was given, which TestDragActivity shares with its pager adapter.
 */
public class TestRecyleView extends RecyclerView {

    public TestRecyleView(Context context) {
        super(context);
    }

    public TestRecyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestRecyleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call makes a new adapter and attaches another ItemTouchHelper to this view.
     */
    public void setTitleList(List<String> titleList) {
        final TitleAdapter adapter = new TitleAdapter(titleList);
        setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // Dragging is allowed in all four directions, so reordering works in a horizontal,
                // vertical or grid layout.
                int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // No swipe: a title must not leave the list, whose size the pager's pages match.
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
                // Uses the positions at the moment of the move. Returning true tells the helper
                // the move is done, so it goes on from the target position.
                return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
                adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Highlights only when a drag starts; the idle state is handled in clearView.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                    ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs when the drag ends, restoring the background set in onItemSelected.
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
                }
            }
        }).attachToRecyclerView(this);
    }

    private static class TitleAdapter extends Adapter<TitleHolder> implements ItemTouchHelperAdapter {

        private final List<String> titles;

        TitleAdapter(List<String> titles) {
            this.titles = titles;
        }

        @Override
        public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setGravity(Gravity.CENTER);
            // 12 dp on each side, turned into pixels for this screen.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return new TitleHolder(textView);
        }

        @Override
        public void onBindViewHolder(TitleHolder holder, int position) {
            holder.title.setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty instead of failing.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Takes the entry out and puts it in at the target position. Example: [A, B, C], from
            // 0 to 2 gives [B, C] and then [B, C, A]. notifyItemMoved then animates the same move.
            titles.add(toPosition, titles.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            titles.remove(position);
            notifyItemRemoved(position);
        }
    }

    private static class TitleHolder extends ViewHolder implements ItemTouchHelperViewHolder {

        final TextView title;

        TitleHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
