/*
 * Callback that reports a click by its int position.
 */
package com.lorvivo.ShangYouCJ.interface_;

public interface GetClickListener {
    void clickListner(int position);
}
