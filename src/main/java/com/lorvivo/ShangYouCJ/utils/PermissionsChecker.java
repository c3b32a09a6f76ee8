package com.lorvivo.ShangYouCJ.utils;

import android.content.Context;

/**
 * Permission checks bound to a Context. MainActivity only builds one.
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }
}
