package com.fenrivia.yhlib.Fragment;

import android.os.Bundle;

/**
 * 描述: 活动跳转页面父类 带返回效果. The pages of PopActivity: PopLoginFragment's title bar, back
 * button, navigation and wait dialog, plus the page's own saved state.
 */
public abstract class PopFragment extends PopLoginFragment {

    /**
     * The page's state, stored at the top level of the saved state; onCreate reads it back.
     */
    protected abstract Bundle saveBundleState();

    protected abstract String saveBundleName();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = saveBundleState();
        if (state != null)
            outState.putAll(state);
    }
}
