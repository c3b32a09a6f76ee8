package com.fenrivia.yhlib.interface_;

/**
 * Receives a changed number, e.g. the totalNumber of a paged list response.
 */
public interface OnChangedListener {
    void onChanged(int value);
}
