package com.lorvivo.ShangYouCJ.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows msg as a short toast. Network callbacks may arrive after a fragment has detached, when
     * getActivity() is null, so a null context shows nothing. The application context keeps the
     * toast from holding on to a finished activity.
     */
    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
