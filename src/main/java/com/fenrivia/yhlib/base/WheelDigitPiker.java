/*
 * WheelDigitPiker is a single wheel, set cyclic, offering the digits 0 to 9; the selected index is
 * the digit value. Wheel changes are forwarded to an optional OnChangedListener with the new
 * value.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WheelDigitPiker extends LinearLayout {

    WheelView wheel;
    private Context mContext;
    private OnChangedListener changeListener;

    public WheelDigitPiker(Context context) {
        super(context);
        init(context);

    }

    public WheelDigitPiker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        String[] strings = new String[10];
        for (int i = 0; i < strings.length; i++) {
            // "%01d" of 7 gives "7", so the label is " 7 "; the padding only affects display.
            strings[i] = " " + String.format("%01d", i) + " ";
        }
        wheel = new WheelView(mContext, null, 0);
        wheel.setCyclic(true);
        wheel.setAdapter(new ArrayWheelAdapter<String>(strings));
        wheel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(wheel);
        wheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                // The listener may be set after construction; until then changes are dropped.
                if (changeListener != null) {
                    changeListener.onChanged(getValue());
                }
            }
        });

    }

    public void setValue(int value) {
        // A value equal to the current one skips setCurrentItem entirely.
        if (value != wheel.getCurrentItem()) {
            wheel.setCurrentItem(value);
        }
    }

    /**
     * The index equals the digit because label i was built from i.
     */
    public int getValue() {
        return wheel.getCurrentItem();
    }

    public void setOnChangeListener(OnChangedListener listener) {
        changeListener = listener;
    }

    public interface OnChangedListener {
        public void onChanged(int value);
    }
}
