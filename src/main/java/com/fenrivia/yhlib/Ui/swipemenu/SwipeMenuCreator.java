/*
 * Single-method callback that is handed a SwipeMenu to set up.
 */
package com.fenrivia.yhlib.Ui.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
