/*
 * Hosts a stack of PopPictureListFragment pages the same way as PopLoginActivity, with the first
 * page passed in the static popFragment and later ones arriving as NAVIGATETOPICLISTPAGE
 * broadcasts. It also exposes a progress bar through AsyHttp.loading, pops the stack on
 * LOGINSUCCESS when a login page is stacked, and turns NAVIGATETOPAGE broadcasts carrying a
 * PopFragment into a started PopLoginActivity. All three subscriptions are dropped and popFragment
 * cleared in onDestroy.
 */
package com.fenrivia.yhlib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Fragment.PopLoginFragment;
import com.fenrivia.yhlib.Fragment.PopPictureListFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

/**
 * 描述: (在碎片Fragment的基础上增加返回效果)
 */
public class PopPictureListActivity extends FragmentActivity implements BroadcastCenter.Reader {

    private FragmentManager fm;

    /**
     * Static and shared by every instance: onCreate pushes it as the first page when set, and
     * onDestroy resets it to null.
     */
    public static PopPictureListFragment popFragment = null;

    private ProgressBar loading;
    private BroadcastCenter.Reader pageReader, loginReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置透明沉寝
        CommonFunction.setWithTransparentStatusBars(this,Color.TRANSPARENT);

        setContentView(R.layout.popactivity);
        loading= (ProgressBar) findViewById(R.id.loading);
        // Starts hidden; assigning it to the static AsyHttp.loading makes the most recently
        // created instance's bar the one held there.
        loading.setVisibility(View.INVISIBLE);
        AsyHttp.loading=loading;

        fm = getSupportFragmentManager();
        if (popFragment != null)
            popFragment(popFragment);

        BroadcastCenter.subscribe(BroadcastCenter.TITLE.NAVIGATETOPICLISTPAGE,
                  this);

        /**
         * 登录成功后，把登录界面销毁
         */
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.LOGINSUCCESS, loginReader = new BroadcastCenter.Reader() {
            @SuppressLint("CommitTransaction")
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                // Same back-stack scan as in PopLoginActivity: a match on the login fragment name
                // pops only the topmost entry, and an emptied stack finishes the activity.
                int num = fm.getBackStackEntryCount();
                if (num > 0) {
                    for (int i = 0; i < num; i++) {
                        String name = fm.getBackStackEntryAt(i).getName();
                        if ("com.lorvivo.ShangYouCJ.fragment.LoginFragment".equals(name)) {
                            fm.popBackStackImmediate(null, 0);
                            if (fm.getBackStackEntryCount() == 0) {
                                finish();
                            }
                        }
                    }
                }
            }
        });

        BroadcastCenter.subscribe(BroadcastCenter.TITLE.NAVIGATETOPAGE,pageReader = new BroadcastCenter.Reader() {
            // Remembers the last broadcast content for this reader, so the same object sent twice
            // in a row is acted on once.
            Object	lastContent	= null;
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                if ((lastContent == null) || !lastContent.equals(content)) {
                    lastContent = content;
                    // Hands the page to PopLoginActivity through its static field before
                    // startActivity, so that activity's onCreate pushes it. While the field is
                    // non-null nothing opens, yet lastContent has already changed, so resending
                    // the same page right after is ignored too.
                    if ( (content instanceof PopFragment)&&(PopLoginActivity.popFragment==null)) {
                        PopLoginActivity.popFragment=(PopFragment) content;
                        Intent intent=new Intent(PopPictureListActivity.this,PopLoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    public void popFragment(PopPictureListFragment fragment) {

        try {
            FragmentTransaction t = fm.beginTransaction();
            t.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            // Tag and back-stack name both come from the page's class; the name is what the login
            // reader compares.
            t.add(R.id.popcontainer, fragment, fragment.getClass().toString());
            t.addToBackStack(fragment.getClass().getName());
            t.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.NAVIGATETOPICLISTPAGE,
                  this);
        // The two anonymous readers are kept in fields so these calls can pass the same objects
        // that were subscribed.
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.LOGINSUCCESS, loginReader);
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.NAVIGATETOPAGE, pageReader);
        popFragment = null;
    }

    @Override
    public void readNews(BroadcastCenter.TITLE title, Object content) {
        // Pushes the requested page only when its class differs from the first page's class, or
        // when no first page is set (another instance's onDestroy clears it).
        if(content instanceof PopPictureListFragment){
            //content 要跳转的页面fragment 页面不能是当前显示的页面
            if(popFragment==null||!content.getClass().getName().equals(popFragment.getClass().getName()))
                popFragment((PopPictureListFragment) content);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back with at most one stacked page finishes the activity; otherwise, and for repeats
            // or other keys, the default handling runs.
            if(fm.getBackStackEntryCount() <= 1){
                finish();
                return true;
            }
            else
                return super.onKeyDown(keyCode, event);
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public FragmentManager getFm(){
        return fm;
    }
}
