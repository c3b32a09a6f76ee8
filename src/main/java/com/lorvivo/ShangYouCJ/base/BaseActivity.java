package com.lorvivo.ShangYouCJ.base;

/**
 * Host of BasePageFragment pages: adds a page on top of the activity's container or takes the
 * top one away.
 */
public class BaseActivity extends com.fenrivia.yhlib.BaseActivity {

    public void addFragment(BasePageFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(com.fenrivia.yhlib.R.id.popcontainer, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void removeFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }
}
