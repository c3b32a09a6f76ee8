package com.lorvivo.ShangYouCJ.interface_;

/**
 * Callback that passes a single boolean edit status to its listener.
 */
public interface OnEditStatusChangListener {
    void onEditStatus(boolean status);
}
