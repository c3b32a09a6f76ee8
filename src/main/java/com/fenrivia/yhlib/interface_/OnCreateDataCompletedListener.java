/*
 * Callback reporting whether data creation succeeded and more pages remain.
 */
package com.fenrivia.yhlib.interface_;

public interface OnCreateDataCompletedListener {
    void onCreateDataCompleteListener(boolean isSuccess, boolean hasNextPage);
}
