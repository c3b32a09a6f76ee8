package com.lorvivo.ShangYouCJ.interface_;

/**
 * Callback with separate hooks for reaching the top and the bottom.
 */
public interface OnBorderListener {
    void onScrolledToTop();

    void onScrolledToBottom();
}
