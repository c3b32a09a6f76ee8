/*
 * Callback matching the signature of the activity permission-request result method.
 */
package com.fenrivia.yhlib.interface_;

import android.support.annotation.NonNull;

public interface OnRequestPermissionsResultForAppCompatActivity {
    /**
     * Both array parameters are annotated as non-null.
     */
    public void onRequestPermissionsResult(int requestCode,@NonNull  String[] permissions,@NonNull  int[] grantResults);
}
