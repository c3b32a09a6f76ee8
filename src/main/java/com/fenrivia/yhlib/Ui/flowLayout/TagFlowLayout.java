/*
 * Fills a FlowLayout with one view per adapter item, in adapter order, and rebuilds them whenever
 * the adapter is set or reports a change. The click listener is bound to each tag with the tag's
 * adapter position.
 */
package com.fenrivia.yhlib.Ui.flowLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children are the tags of a TagAdapter, in adapter order.
 */
public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // This back-reference is what allows the adapter's notifyDataChanged to call changeAdapter
        // on this layout.
        mTagAdapter.mTagFlowLayout = this;
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    void changeAdapter() {
        // Drops the old tags first so that a rebuild does not add a second copy of every view.
        removeAllViews();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            addView(tag);
            if (mOnTagClickListener != null) {
                // Tags built before a listener exists are bound later by setOnTagClickListener.
                bindClick(tag, i);
            }
        }
    }

    /**
     * A tag view's own click listener is replaced, so set this only where tags have none.
     */
    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
        // Child index i equals adapter position i, because changeAdapter adds the views in adapter
        // order.
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    private void bindClick(View tag, final int position) {
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
            }
        });
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
