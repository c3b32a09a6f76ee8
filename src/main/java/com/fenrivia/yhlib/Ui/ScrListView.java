package com.fenrivia.yhlib.Ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A BaseListView that sits inside a ScrollView: it lays out all its rows at their full height.
 */
public class ScrListView extends BaseListView {

    public ScrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
