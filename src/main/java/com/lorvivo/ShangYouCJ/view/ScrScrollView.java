package com.lorvivo.ShangYouCJ.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view a BasePageFragment page may hand out through getChildScrollView.
 */
public class ScrScrollView extends ScrollView {

    public ScrScrollView(Context context) {
        super(context);
    }

    public ScrScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
