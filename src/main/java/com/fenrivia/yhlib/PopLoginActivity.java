/*
 * Hosts a stack of PopFragment pages in popcontainer. The first page is handed over through the
 * static popFragment before the activity starts; later pages arrive as NAVIGATETOPAGE broadcasts,
 * and a LOGINSUCCESS broadcast pops the stack when a login page is on it. PopLoginFragment.goBack
 * and the back key both finish the activity instead of popping its last page. Both subscriptions
 * are dropped, and popFragment cleared, in onDestroy.
 */
package com.fenrivia.yhlib;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Fragment.PopLoginFragment;
import com.fenrivia.yhlib.Fragment.PopPictureListFragment;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

/**
 * 描述: (在碎片Fragment的基础上增加返回效果)
 */
public class PopLoginActivity extends FragmentActivity implements BroadcastCenter.Reader {

    private FragmentManager fm;
    private BroadcastCenter.Reader loginReader;

    /**
     * Shared by every instance: PopPictureListActivity checks it is null before setting it and
     * starting this activity, and onDestroy resets it.
     */
    public static PopFragment popFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置透明沉寝
        CommonFunction.setWithTransparentStatusBars(this,Color.TRANSPARENT);

        setContentView(R.layout.popactivity);
        fm = getSupportFragmentManager();
        if (popFragment != null)
            popFragment(popFragment);

        BroadcastCenter.subscribe(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                  this);

        /**
         * 登录成功后，把登录界面销毁
         */
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.LOGINSUCCESS, loginReader = new BroadcastCenter.Reader() {
            @SuppressLint("CommitTransaction")
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                // Looks for a back-stack entry named after the login fragment class;
                // popBackStackImmediate(null, 0) then removes only the topmost entry. Example:
                // with one entry, the login page, it is popped, the count drops to 0 and the
                // activity finishes.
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
    }

    public void popFragment(PopFragment fragment) {

        try {
            FragmentTransaction t = fm.beginTransaction();
            t.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            // The tag is Class.toString(), which prefixes "class ", while the back-stack name is
            // the bare class name that the login reader compares against.
            t.add(R.id.popcontainer, fragment, fragment.getClass().toString());
            t.addToBackStack(fragment.getClass().getName());
            // commitAllowingStateLoss lets the push happen even after state is saved, at the cost
            // of losing it if the activity is restored.
            t.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.LOGINSUCCESS, loginReader);
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                  this);
        popFragment = null;
    }

    @Override
    public void readNews(BroadcastCenter.TITLE title, Object content) {
        // Pushes the requested page only when its class differs from the first page's class (or
        // no first page is set), so the shown page is not stacked twice.
        if(content instanceof PopFragment){
            //content 要跳转的页面fragment 页面不能是当前显示的页面
            if(popFragment==null||!content.getClass().getName().equals(popFragment.getClass().getName()))
                popFragment((PopFragment) content);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity when at most one page is stacked; with more, and for repeats
        // or other keys, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
