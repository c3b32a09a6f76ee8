/*
 * Base class for pages stacked inside a pop-style host activity. The four-argument onCreateView
 * inflates a given layout, binds the shared title bar and routes the back button to goBack. navTo
 * stacks further pages into the same container, and goBack pops them or finishes the host when one
 * page is left. It also forwards AsyHttp success JSON to a callback, shows toasts and tracks a
 * single wait dialog.
 */
package com.fenrivia.yhlib.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.PopActivity;
import com.fenrivia.yhlib.PopLoginActivity;
import com.fenrivia.yhlib.R;
import com.fenrivia.yhlib.Util.DialogMaker;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.MarqueeText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述: 活动跳转页面父类 带返回效果
 */
public abstract class PopLoginFragment extends Fragment  {

    String			_title;

    View			view					= null;
    ViewGroup		container;
    protected Dialog dialog;

    public RelativeLayout	goback;
    protected MarqueeText title;
    protected MarqueeText	rightText;
    public LinearLayout parentLL;
    public ImageView rightButton;

    /**
     * Inflates resource without a parent and looks up the title bar views by id; the layout must
     * contain regoback, because its click listener is set without a null check.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resource) {
        // Kept so navTo can add pages to this container's id.
        this.container = container;

        view = inflater.inflate(resource, null);

        parentLL = (LinearLayout) view.findViewById(R.id.reTitle);

        title = (MarqueeText) view.findViewById(R.id.title_TextView);
        goback = (RelativeLayout) view.findViewById(R.id.regoback);

        rightText = (MarqueeText) view.findViewById(R.id.title_RightTextView);
        rightButton = (ImageView)view.findViewById(R.id.imgRight);

        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                goBack();
            }
        });

        // Applies a title given before the view existed, since setTitle stores _title even while
        // title is still null.
        setTitle(_title);

        return view;
    }


    //带回调的拜访http 回调一次
    public interface LoadSucessReCallBack {
        public void loadSuccessReCallBack(JSONObject json);
    }


    public abstract void setId(String id);

    /**
     * 获取当前显示的页面所传入的BaseDataModel
     */
    public abstract BaseDataModel getItem();

    public void setTitle(String tle) {

        // A null title is ignored and the previous one stays.
        if (tle != null) {
            _title = tle;
            if (title != null)
                title.setText(_title);
        }
    }

    /**
     * 函数名称 : navTo
     * 功能描述 : 跳转到指定碎片页面
     */
    public void navTo(PopFragment fragment) {

        // Adds over the current page instead of replacing it, under an unnamed back-stack entry;
        // container must already be set by onCreateView, and any failure is only printed.
        try {
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            t.add(container.getId(), fragment);
            t.addToBackStack(null);

            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数名称 : goBack
     * 功能描述 : 执行返回操作
     */
    protected void goBack() {
        // The class name is compared exactly, so any other host, subclasses of PopLoginActivity
        // included, is cast to PopActivity. With one entry or fewer the activity finishes instead
        // of popping; with three entries it pops to two.
        if(getActivity().getClass().getName().equals("com.fenrivia.yhlib.PopLoginActivity")) {
            if (((PopLoginActivity) getActivity()).getFm().getBackStackEntryCount() <= 1)
                getActivity().finish();
            else
                ((PopLoginActivity) getActivity()).getFm().popBackStack();
        }
        else{
            if (((PopActivity) getActivity()).getFm().getBackStackEntryCount() <= 1)
                getActivity().finish();
            else
                ((PopActivity) getActivity()).getFm().popBackStack();
        }
    }

    /**
     * 函数名称 : close
     * 功能描述 : 关闭页面
     */
    protected void close() {

        getActivity().finish();
    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // Replaces the listener set in onCreateView with one doing the same goBack.
        if (goback != null)
            goback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    goBack();
                }

            });

    }

    /**
     * 函数名称 : doFavority
     * 功能描述 :执行 数据收藏 取消收藏操作
     */
    protected void doFavority() {
       if( Database.favorityData(getItem()))
       {

       }
    }



    /**
     * 函数说明:请求接口 成功后回调
     */
    public void loadData(String action, HashMap<String, Object> para, final LoadSucessReCallBack loadSucessReCallBack) {

        // Sends para to action through AsyHttp; the success JSON goes to loadSucessReCallBack, and
        // anything that callback throws is printed, not propagated.
        new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {

            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                try
                {
                    loadSucessReCallBack.loadSuccessReCallBack(json);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return false;
            }
        }).execute(action);



    }

    /**
     * 函数名称 : showToash
     * 功能描述 : toash提示
     */
    protected void showToash(String pMsg) {

        Toast.makeText(getActivity(),pMsg, Toast.LENGTH_SHORT).show();
    }

    public Dialog showWaitDialog(String message, boolean canbeCanceled, Object tag) {
        // Creates a new wait dialog only when none is tracked or the tracked one is hidden;
        // returns null if one is already showing or DialogMaker throws. The tracked dialog is the
        // one dismissDialog closes.
        if ((dialog == null) || (!dialog.isShowing())) {
            try {
                dialog = DialogMaker.showCommenWaitDialog(getActivity(), message,
                          null, canbeCanceled, tag);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void dismissDialog() {
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private  final static  int 	XDISTANCE_MIN = 200;//滑动最小距离
    private    final  static int 	XSPEED_MIN    = 200;       //滑动最小速度

    private VelocityTracker  	mVelocityTracker;
    private float 			xMove;
    private float 			xDown;
}
