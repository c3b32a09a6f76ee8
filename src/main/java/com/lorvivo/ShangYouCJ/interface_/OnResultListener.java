package com.lorvivo.ShangYouCJ.interface_;

/**
 * Callback that delivers a single boolean result to its listener.
 */
public interface OnResultListener {
    void onResult(boolean result);
}
