/*
 * Reads the screen width and height in pixels from the context's display metrics.
 */
package com.fenrivia.yhlib.Util;

import android.content.Context;

/**
 * The screen size in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }
}
