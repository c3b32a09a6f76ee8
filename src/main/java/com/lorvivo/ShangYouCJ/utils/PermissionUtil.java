/*
 * Runtime permission helpers. checkBuildVersion tells whether the device asks at run time (API 23
 * and up), and checkPermissionStatus tells whether every permission is already granted.
 * getPermission asks for them. Before requesting, getPermission installs a result hook on a
 * BaseActivity host, so the host's result callback reaches the listener; for any other
 * AppCompatActivity the request is still made but this listener is not wired up.
 */
package com.lorvivo.ShangYouCJ.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.fenrivia.yhlib.BaseActivity;
import com.fenrivia.yhlib.interface_.OnRequestPermissionsResultForAppCompatActivity;

/**
 * Runtime permissions: asks for them and reports which were allowed.
 */
public class PermissionUtil {

    public interface OnPermissionAllowedOrRefusedListener {
        void onPermissionAllowedOrRefused(boolean[] isAllowed, String[] messageInfo);
    }

    public static boolean checkBuildVersion() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * 需要申请的权限是否已经全部允许
     */
    public static boolean checkPermissionStatus(String[] permissions, AppCompatActivity activity) {
        // An empty array passes: the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Asks for the permissions; the host activity hands the answer to the listener, one flag a
     * permission in the same order.
     */
    public static void getPermission(final int requestCode, String[] permissions, int code2,
                                     AppCompatActivity activity, final OnPermissionAllowedOrRefusedListener listener) {
        // The hook replaces any earlier one on the activity, so only the latest request's listener
        // is kept.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onRequestPermissionsResultForAppCompatActivity = new OnRequestPermissionsResultForAppCompatActivity() {
                @Override
                public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
                    // This hook ignores results for other request codes.
                    if (code != requestCode)
                        return;
                    // Example: grantResults {GRANTED, DENIED} gives {true, false}, matched by
                    // index to permissions.
                    boolean[] allowed = new boolean[grantResults.length];
                    for (int i = 0; i < grantResults.length; i++)
                        allowed[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    listener.onPermissionAllowedOrRefused(allowed, permissions);
                }
            };
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
