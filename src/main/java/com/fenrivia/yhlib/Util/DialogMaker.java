/*
 * Opens a progress dialog with a message and returns it already showing, so the caller can dismiss
 * it later.
 */
package com.fenrivia.yhlib.Util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The modal wait dialog of the pages.
 */
public class DialogMaker {

    public interface DialogCallBack {
        void onCancel(Dialog dialog, Object tag);
    }

    public static Dialog showCommenWaitDialog(Context ctx, String msg, final DialogCallBack callBack,
                                              boolean cancelable, final Object tag) {
        final ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        // Touching outside the dialog never cancels it. Only the back key cancels it, and only
        // when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        if (callBack != null) {
            // The callback receives this dialog and the caller's tag rather than the
            // DialogInterface.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    callBack.onCancel(dialog, tag);
                }
            });
        }
        dialog.show();
        return dialog;
    }
}
