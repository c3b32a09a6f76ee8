/*
 * Runs a dialog modally: showDialog shows it and then spins a nested Looper.loop() on the calling
 * thread, so the call returns only after endDialog stores a result and posts to mHandler. The
 * dismissed flag, reset by showDialog and set by endDialog, ties each show to one result. Pressing
 * back and the window detaching both end it with -1, and every touch-up clears the current focus
 * before normal dispatch.
 */
package com.fenrivia.yhlib.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.fenrivia.yhlib.R;

public class BaseModelDialog extends Dialog {
    protected Activity context;
    int dialogResult;
    Handler mHandler;
    Boolean dismissed = false;
    public BaseModelDialog(Activity context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setOwnerActivity(context);
    }

    public BaseModelDialog(Activity context,int style) {
        super(context,style);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setOwnerActivity(context);

    }

    public int getDialogResult() {
        return dialogResult;
    }

    public void setDialogResult(int dialogResult) {
        this.dialogResult = dialogResult;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            if (this.getCurrentFocus() != null)
                this.getCurrentFocus().clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Only the first call of each showDialog counts, and later results are ignored. The message
     * makes mHandler throw, which ends the nested loop in showDialog. mHandler is set only by
     * showDialog.
     */
    public void endDialog(int result) {
        if (!dismissed) {
            setDialogResult(result);

            Message m = mHandler.obtainMessage();
            mHandler.sendMessage(m);

            dismissed = true;
        }
    }



    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endDialog(-1);
        }
        // Returns true for every key, so no key event reaches Dialog's own handling.
        return true;
    }
    public void onDetachedFromWindow() {

        endDialog(-1);
    }

    public int showDialog() {
        dismissed = false;
        // 结束对话框时抛出异常，以跳出下面的 Looper.loop()
        mHandler = new Handler() {
            public void handleMessage(Message mesg) {
                throw new RuntimeException();
            }
        };
        getWindow().setWindowAnimations(R.style.logindialogAnim);
        super.show();
        try {
            Looper.loop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // dismissed is already true here, so an endDialog(-1) caused by the window detaching
        // cannot replace the stored result.
        dismiss();
        return this.dialogResult;
    }

}
