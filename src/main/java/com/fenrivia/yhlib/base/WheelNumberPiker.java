/*
 * WheelNumberPiker lays out num WheelDigitPiker wheels in a row that reads as one decimal number,
 * most significant digit on the left. num defaults to 2, or comes from the constructor or from the
 * un-namespaced "numberlength" attribute. Any digit change reports the whole recomputed number to
 * the listener.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WheelNumberPiker extends LinearLayout {

    WheelDigitPiker[] values;
    int num = 2;
    private Context mContext;
    private OnChangedListener changeListener;

    public WheelNumberPiker(Context context) {
        super(context);
        init(context);

    }

    public WheelNumberPiker(Context context, int num) {
        super(context);
        this.num = num;
        init(context);
    }

    public WheelNumberPiker(Context context, AttributeSet attrs) {
        super(context, attrs);
        num = attrs.getAttributeIntValue(null, "numberlength", num);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // The wheel count is fixed here; changing num later does not add or remove wheels.
        values = new WheelDigitPiker[num];
        for (int i = 0; i < values.length; i++) {
            values[i] = new WheelDigitPiker(mContext);
            this.addView(values[i]);
            values[i].setOnChangeListener(new WheelDigitPiker.OnChangedListener() {
                @Override
                public void onChanged(int value) {
                    if (changeListener != null) {
                        changeListener.onChanged(getValue());
                    }
                }
            });
        }

    }

    /**
     * Digits are right-aligned. For example, with 3 wheels, 42 gives d=1, so wheel 0 becomes 0 and
     * the others 4 and 2. A number longer than the row keeps its lowest digits: 12345 on 2 wheels
     * gives d=-3, j starts at 3, and the wheels show 4 and 5. A negative number throws
     * NumberFormatException when '-' is parsed as a digit.
     */
    public void setValue(int number) {
        String num = number + "";
        char[] s = num.toCharArray();
        int d = values.length - s.length;
        int j = 0;
        if (d < 0) {
            j = -d;
        }
        for (int i = 0; i < values.length; i++) {
            if (i < d) {
                if (values[i].getValue() != 0) {
                    values[i].setValue(0);
                }
            } else {
                int v = Integer.parseInt("" + s[j++]);
                if (v != values[i].getValue()) {
                    values[i].setValue(v);
                }
            }
        }
    }

    /**
     * The digits are joined and parsed, so wheels 0, 4, 2 give "042", which is 42. With ten or
     * more wheels, a reading above Integer.MAX_VALUE, such as 9999999999, throws
     * NumberFormatException.
     */
    public int getValue() {
        String num = "";
        for (int i = 0; i < values.length; i++) {
            num += values[i].getValue();
        }
        return Integer.parseInt(num);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        changeListener = listener;
    }

    public interface OnChangedListener {
        public void onChanged(int value);
    }
}
