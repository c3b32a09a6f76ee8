// Stand-in for the photo-picker plugin's com.jointem.plugin.photo.zoom.PhotoViewAttacher: here it
// only carries the tap listener type; PhotoView does the gesture work itself.
package com.jointem.plugin.photo.zoom;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        /**
         * A single tap on the view, at x, y in the view's coordinates.
         */
        void onViewTap(View view, float x, float y);
    }
}
