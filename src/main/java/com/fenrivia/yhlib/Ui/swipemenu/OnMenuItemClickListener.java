/*
 * Callback for a tap on one item within a row's swipe menu.
 */
package com.fenrivia.yhlib.Ui.swipemenu;

public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
