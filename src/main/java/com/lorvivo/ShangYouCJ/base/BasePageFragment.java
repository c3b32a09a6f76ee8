/*
 * Provides a base for paged fragments. It places the subclass's layout inside a shared frame
 * layout, binds views with xUtils, and runs the subclass's initViews 500 ms later through a Timer
 * and a Handler. Subclasses supply the layout id, view setup, the save and restore of state, and
 * the scroll view. The four scroll callbacks are left empty here. State leaves through
 * saveInstanceState when the fragment is saved and comes back through getInstanceState. Adding and
 * removing fragments goes through the activity stored in onAttach, so those calls need the
 * fragment to be attached.
 */
package com.lorvivo.ShangYouCJ.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.interface_.OnBorderListener;
import com.lorvivo.ShangYouCJ.interface_.OnScrollDirectionChangeListener;
import com.lorvivo.ShangYouCJ.view.ScrScrollView;
import com.fenrivia.yhlib.Fragment.PageFragment;
import com.fenrivia.yhlib.Util.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.x;

public abstract class BasePageFragment extends PageFragment implements OnBorderListener, OnScrollDirectionChangeListener {
    protected static final String ARGUMENT_KEY = "ClassId";
    /**
     * Set in onCreateView and cancelled in onDestroy; each new view creation replaces it.
     */
    private Timer timer;
    /**
     * A no-argument Handler is bound to the Looper of the thread that builds the fragment. It
     * turns message 1, posted from the Timer's background thread, into an initViews call on that
     * thread, using the stored root view and bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initViews(view, savedInstanceState);
                    break;
            }
        }
    };
    private int layoutResID;
    /**
     * Kept from onCreateView so that the delayed initViews receives the same bundle.
     */
    private Bundle savedInstanceState;
    private RelativeLayout view;
    /**
     * Null until onAttach runs, so addFragment and removeFragment need an attached fragment.
     */
    protected BaseActivity mActivity;

    protected BaseActivity getHoldingActivity() {
        return mActivity;
    }

    /**
     * Casts to this package's BaseActivity; any other activity type throws ClassCastException.
     */
    public void onAttach(com.fenrivia.yhlib.BaseActivity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    /**
     * A null fragment is ignored and not passed on.
     */
    protected void addFragment(BasePageFragment fragment) {
        if (fragment != null)
            getHoldingActivity().addFragment(fragment);
    }

    protected void removeFragment() {
        getHoldingActivity().removeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore runs here and again in onCreateView, so getInstanceState must tolerate being
        // called twice with the same bundle.
        if (savedInstanceState != null) {
            getInstanceState(savedInstanceState);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            getInstanceState(savedInstanceState);
        }
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_base_page, container, false);
        // Inflated without a root, so the child's own layout params are dropped; the next lines
        // set MATCH_PARENT before it is added.
        View childView = inflater.inflate(getLayoutId(), null);
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.base_page_fragment_parent_ll);
        childView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        parent.addView(childView);
        // Comes after the child is added so that xUtils injection can also find views from the
        // subclass layout.
        x.view().inject(this, view);
        this.savedInstanceState = savedInstanceState;
        // Initialise the child views shortly after the layout has been built
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 500);
        return view;
    }

    protected abstract int getLayoutId();

    @Override
    public void onResume() {
        Log.i("msgg", "basePage onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("msgg", "basePage onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops initViews only if destroyed within 500 ms of onCreateView; a message already
        // posted is still delivered. A pause leaves it to run.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setInstanceState(outState);
    }


    /**
     * Runs about 500 ms after onCreateView, on the Handler's thread, with the inflated root
     * layout.
     */
    protected abstract void initViews(View view, Bundle savedInstanceState);

    /**
     * Called up to three times per save, so it should return the same map each time; null means
     * nothing is saved.
     */
    protected abstract Map<String, Object> saveInstanceState();

    /**
     * Stores at most one entry: the first key from keySet and the first element of values(). For
     * {"page": 2} this puts "page" → 2. The value must be Serializable or the cast throws.
     */
    private void setInstanceState(Bundle outState) {
        if (saveInstanceState() != null) {
            Set<String> set = saveInstanceState().keySet();
            String key = "";
            Object value = null;

            if (set.iterator().hasNext()) {
                key = set.iterator().next();
            }
            Collection<Object> collection = saveInstanceState().values();
            if (collection.iterator().hasNext()) {
                value = collection.iterator().next();
            }
            // Skips an empty key or a null value, so a map that has an entry but a null value
            // saves nothing.
            if (!StringUtils.isEmpty(key) && value != null) {
                outState.putSerializable(key, (Serializable) value);
            }
        }

    }

    protected abstract void getInstanceState(@Nullable Bundle savedInstanceState);


    /**
     * 获取网络请求
     */
    protected abstract void searchHotNews();

    /**
     * 获取广告轮播链接
     */
    protected abstract String getGuangGaoUrl();

    /**
     * 广告轮播
     */
    private void initGuangGaoLunBo() {

    }

    @Override
    public void onScrolledToTop() {

    }

    @Override
    public void onScrolledToBottom() {

    }

    @Override
    public void onScrollUp() {

    }

    @Override
    public void onScrollDown() {

    }

    protected abstract ScrScrollView getChildScrollView();
}
