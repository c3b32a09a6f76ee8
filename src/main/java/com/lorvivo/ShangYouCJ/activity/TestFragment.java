/*
 * A page fragment with only its layout: each BasePageFragment hook here is empty or returns null.
 * It keeps no state, has no ad URL or child scroll view, and loads no news.
 */
package com.lorvivo.ShangYouCJ.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.base.BasePageFragment;
import com.lorvivo.ShangYouCJ.view.ScrScrollView;

import java.util.Map;

/**
 * The page of each tab of the drag test screen: a plain label.
 */
public class TestFragment extends BasePageFragment {

    /**
     * Takes no arguments, so each new page is the same.
     */
    public static TestFragment newIntance() {
        return new TestFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected Map<String, Object> saveInstanceState() {
        return null;
    }

    @Override
    protected void getInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void searchHotNews() {
    }

    @Override
    protected String getGuangGaoUrl() {
        return null;
    }

    @Override
    protected ScrScrollView getChildScrollView() {
        return null;
    }
}
