package com.fenrivia.yhlib.interface_;

/**
 * Reports the end of a list load: whether it succeeded and whether rows arrived.
 */
public interface OnLoadDataCompleteListener {
    void onLoadDataComplete(boolean isSuccessed, boolean hasData);
}
