/*
 * Bottom popup holding a seek bar for text size. The bar starts at a position derived from the
 * stored size name, and each change is forwarded to a listener the caller registers. Tapping the
 * outer area or the cancel button dismisses the popup. show() animates the inner layout and places
 * the window at the bottom of the given view's window.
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
import android.widget.SeekBar;

import com.lorvivo.ShangYouCJ.R;
import com.fenrivia.yhlib.CommonSetting;

public class SetTextPop {
    private LinearLayout ll_popup;
    private PopupWindow pop;
    private Activity context;
    private GetSeekBar getSeekBar;

    public SetTextPop(Activity context) {
        this.context = context;
        initPop();
    }

    private void initPop() {

        // The popup is built around the Activity and inflates its layout from the Activity's
        // inflater.
        pop = new PopupWindow(context);
        View view = context.getLayoutInflater().inflate(
                R.layout.item_settext_popup, null);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_PopupSetText);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A background drawable lets the focusable, outside-touchable popup close on outside
        // touches and the back key on older platform versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.setTextParent);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.setTextSeekBar);
        Button cancel = (Button) view.findViewById(R.id.setTextCancel);
        // A tap on the outer layout dismisses the popup and clears the slide-in animation, so the
        // next show starts it fresh.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Set before the listener is attached, so this initial position is not reported to
        // getSeekBar.
        seekBar.setProgress(getTextSizeProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // getSeekBar stays null until setOnChangeListener is called. Changes made by the
                // user and by code are both forwarded.
                if (getSeekBar != null) {
                    getSeekBar.onChange(seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Maps the stored size name to 10, 30, 50, 70 or 90. Any other name keeps the default of 50,
     * which is also what "Normal" gives.
     */
    private int getTextSizeProgress() {
        int progress = 50;
        if (CommonSetting.TextSize.equals("Smallest")) {
            progress = 10;
        } else if (CommonSetting.TextSize.equals("Small")) {
            progress = 30;
        } else if (CommonSetting.TextSize.equals("Normal")) {
            progress = 50;
        } else if (CommonSetting.TextSize.equals("Large")) {
            progress = 70;
        } else if (CommonSetting.TextSize.equals("Largest")) {
            progress = 90;
        }
        return progress;
    }

    /**
     * Starts the slide-in on the inner layout, then shows the window at the bottom with no offset.
     */
    public void show(View view) {
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    public interface GetSeekBar {
        void onChange(SeekBar seekBar, int progress);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnChangeListener(GetSeekBar getSeekBar) {
        this.getSeekBar = getSeekBar;
    }
}
