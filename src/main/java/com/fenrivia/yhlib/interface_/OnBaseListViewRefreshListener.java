package com.fenrivia.yhlib.interface_;

/**
 * Told at the start of a pull-to-refresh, before the list reloads.
 */
public interface OnBaseListViewRefreshListener {
    void onBaseListViewRefresh();
}
