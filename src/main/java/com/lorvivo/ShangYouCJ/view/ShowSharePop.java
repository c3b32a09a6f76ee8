/*
 * Bottom popup with four share targets and a cancel control. One click handler serves all six
 * views and switches on the view id. Each share target reports a short code to the registered
 * OnClickShare, while the outer area and cancel dismiss the popup. Share taps leave the popup
 * open.
 */
package com.lorvivo.ShangYouCJ.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;

public class ShowSharePop implements View.OnClickListener {
    private LinearLayout ll_PopupShare;
    private PopupWindow pop;
    private Activity context;
    private OnClickShare onClickShare;

    public ShowSharePop(Activity context) {
        this.context = context;
        create();
    }

    private void create() {
        pop = new PopupWindow(context);
        View view = context.getLayoutInflater().inflate(
                R.layout.item_share_popup, null);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A background drawable lets the focusable, outside-touchable popup close on outside
        // touches and the back key on older platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        ll_PopupShare = (LinearLayout) view.findViewById(R.id.ll_PopupShare);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.shareParent);
        Button cancel = (Button) view.findViewById(R.id.shareCancel);
        LinearLayout wxShare = (LinearLayout) view.findViewById(R.id.wxShare);
        LinearLayout wbShare = (LinearLayout) view.findViewById(R.id.wbShare);
        LinearLayout qqShare = (LinearLayout) view.findViewById(R.id.qqShare);
        LinearLayout pyqShare = (LinearLayout) view.findViewById(R.id.pyqShare);

        // All six views route to this object's onClick, which tells them apart by id.
        wxShare.setOnClickListener(this);
        wbShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        pyqShare.setOnClickListener(this);

        parent.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Share targets pass the plain strings "wx", "wb", "qq" and "pyq". Nothing is reported
        // when no listener is set.
        switch (v.getId()) {
            case R.id.wxShare:
                if (onClickShare != null) {
                    onClickShare.onClick("wx");
                }
                break;
            case R.id.wbShare:
                if (onClickShare != null) {
                    onClickShare.onClick("wb");
                }
                break;
            case R.id.qqShare:
                if (onClickShare != null) {
                    onClickShare.onClick("qq");
                }
                break;
            case R.id.pyqShare:
                if (onClickShare != null) {
                    onClickShare.onClick("pyq");
                }
                break;
            case R.id.shareParent:
                // Dismissing also clears the slide-in animation on the inner layout, so the next
                // show restarts it.
                pop.dismiss();
                ll_PopupShare.clearAnimation();
                break;
            case R.id.shareCancel:
                pop.dismiss();
                ll_PopupShare.clearAnimation();
                break;
        }
    }

    /**
     * Starts the slide-in on the inner layout, then shows the window at the bottom of the given
     * view's window with no offset.
     */
    public void show(View view) {
        ll_PopupShare.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    /**
     * type is one of the four codes passed in onClick.
     */
    public interface OnClickShare {
        void onClick(String type);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnClickShare(OnClickShare onClickShare) {
        this.onClickShare = onClickShare;
    }
}
