/*
 * Callback told when a swipe gesture on a given row starts and ends.
 */
package com.fenrivia.yhlib.Ui.swipemenu;

public interface OnSwipeListener {
    void onSwipeStart(int position);

    void onSwipeEnd(int position);
}
