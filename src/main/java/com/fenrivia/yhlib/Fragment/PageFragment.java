package com.fenrivia.yhlib.Fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fenrivia.yhlib.Util.DialogMaker;

/**
 * The pages of the main screen, hosted by BaseActivity.
 */
public class PageFragment extends Fragment {

    protected View view;
    protected Dialog dialog;

    /**
     * Only one wait dialog at a time: null when one is already showing or creation fails.
     */
    public Dialog showWaitDialog(String message, boolean canbeCanceled, Object tag) {
        if ((dialog == null) || (!dialog.isShowing())) {
            try {
                dialog = DialogMaker.showCommenWaitDialog(getActivity(), message, null, canbeCanceled, tag);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void dismissDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showCommonDialog(String title, String message) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
