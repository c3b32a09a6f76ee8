package com.fenrivia.yhlib;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

/**
 * 描述: (在碎片Fragment的基础上增加返回效果) The host of the PopFragment pages: the first page
 * comes from popFragment, later NAVIGATETOPAGE pages are pushed on top, and a successful login
 * takes the login page away.
 */
public class PopActivity extends BaseActivity {

    private static final String LOGIN_PAGE = "com.lorvivo.ShangYouCJ.fragment.LoginFragment";

    private FragmentManager fm;

    /**
     * Set by the launching activity just before startActivity. onCreate shows it as the first
     * page, and onDestroy clears it so the next launch starts empty.
     */
    public static PopFragment popFragment = null;

    private final BroadcastCenter.Reader loginReader = new BroadcastCenter.Reader() {
        @Override
        public void readNews(BroadcastCenter.TITLE title, Object content) {
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                if (LOGIN_PAGE.equals(fm.getBackStackEntryAt(i).getName())) {
                    fm.popBackStackImmediate(LOGIN_PAGE, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    if (fm.getBackStackEntryCount() == 0)
                        finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonFunction.setWithTransparentStatusBars(this, Color.TRANSPARENT);
        setContentView(R.layout.popactivity);
        AsyHttp.loading = (ProgressBar) findViewById(R.id.loading);
        fm = getSupportFragmentManager();
        // Pages stay resumed under the pages pushed on them, so the page a pop shows again is
        // resumed again: pages refresh in onResume when they come back (SureBuyFragment takes the
        // picked address there, the profile reloads).
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            private int count;

            @Override
            public void onBackStackChanged() {
                Fragment top = fm.findFragmentById(R.id.popcontainer);
                if (fm.getBackStackEntryCount() < count && top != null && top.isResumed())
                    top.onResume();
                count = fm.getBackStackEntryCount();
            }
        });
        if (popFragment != null && savedInstanceState == null)
            popFragment(popFragment);
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.LOGINSUCCESS, loginReader);
    }

    public void popFragment(PopFragment pp) {
        try {
            FragmentTransaction t = fm.beginTransaction();
            t.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            t.add(R.id.popcontainer, pp, pp.getClass().toString());
            t.addToBackStack(pp.getClass().getName());
            t.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.LOGINSUCCESS, loginReader);
        popFragment = null;
    }

    /**
     * A page published with NAVIGATETOPAGE is pushed, unless it is already shown. A login page is
     * not stacked on a login page: each request of a page may get NEEDLOGIN.
     */
    @Override
    public void readNews(BroadcastCenter.TITLE title, Object content) {
        if (title == BroadcastCenter.TITLE.NAVIGATETOPAGE) {
            if (content != null && LOGIN_PAGE.equals(content.getClass().getName())) {
                fm.executePendingTransactions();
                Fragment top = fm.findFragmentById(R.id.popcontainer);
                if (top != null && top.getClass() == content.getClass())
                    return;
            }
            if (content instanceof PopFragment && !((PopFragment) content).isAdded())
                popFragment((PopFragment) content);
        } else {
            super.readNews(title, content);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && fm.getBackStackEntryCount() <= 1) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public FragmentManager getFm() {
        return fm;
    }
}
