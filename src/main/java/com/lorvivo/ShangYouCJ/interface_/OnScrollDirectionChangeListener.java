package com.lorvivo.ShangYouCJ.interface_;

/**
 * Callback with separate notifications for scrolling up and scrolling down.
 */
public interface OnScrollDirectionChangeListener {
    void onScrollUp();
    void onScrollDown();
}
