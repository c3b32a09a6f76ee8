package com.lorvivo.ShangYouCJ.interface_;

import android.view.View;

/**
 * Callback that receives a view with its new and old x, y positions.
 */
public interface ScrollListener {
    void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
