package com.lorvivo.ShangYouCJ.view.tabLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The design library's TabLayout under this package's name, as activity_test_drag names it.
 * Every member TestDragActivity calls is the design class's own.
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
