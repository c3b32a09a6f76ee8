package com.fenrivia.yhlib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose group header stays pinned at the top. BasePinnedListView carries the pinning itself
 * and implements PinnedHeaderAdapter in its adapter.
 */
public class PinnedHeaderListView extends ListView {

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface PinnedHeaderAdapter {
        /**
         * 0: hidden, 1: shown, 2: being pushed up by the next group.
         */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }
}
