package com.fenrivia.yhlib.Fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.R;
import com.fenrivia.yhlib.Util.DialogMaker;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.MarqueeText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述: 活动跳转页面父类 带返回效果. The pages of PopActivity: a title bar with a back button,
 * navigation to further pages and a wait dialog.
 */
public abstract class PopFragment extends Fragment {

    String _title;

    View view = null;
    ViewGroup container;
    protected Dialog dialog;

    public RelativeLayout goback;
    protected MarqueeText title;
    protected MarqueeText rightText;
    public LinearLayout parentLL;
    public ImageView rightButton;

    /**
     * Not the framework override: it takes the layout resource, and subclasses call it from their
     * own onCreateView. The container is kept for navTo.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resource) {
        this.container = container;
        view = inflater.inflate(resource, null);

        parentLL = (LinearLayout) view.findViewById(R.id.reTitle);
        title = (MarqueeText) view.findViewById(R.id.title_TextView);
        goback = (RelativeLayout) view.findViewById(R.id.regoback);
        rightText = (MarqueeText) view.findViewById(R.id.title_RightTextView);
        rightButton = (ImageView) view.findViewById(R.id.imgRight);

        if (goback != null)
            goback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        setTitle(_title);
        return view;
    }

    public interface LoadSucessReCallBack {
        public void loadSuccessReCallBack(JSONObject json);
    }

    public abstract void setId(String id);

    /**
     * 获取当前显示的页面所传入的BaseDataModel
     */
    public abstract BaseDataModel getItem();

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

    public void setTitle(String tle) {
        if (tle != null) {
            _title = tle;
            if (title != null)
                title.setText(_title);
        }
    }

    /**
     * 跳转到指定碎片页面, on top of this one in the same container.
     */
    public void navTo(PopFragment sc) {
        try {
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            t.add(container.getId(), sc);
            t.addToBackStack(null);
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行返回操作: the last page closes its activity.
     */
    protected void goBack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() <= 1)
            getActivity().finish();
        else
            fm.popBackStack();
    }

    protected void close() {
        getActivity().finish();
    }

    protected void doFavority() {
        Database.favorityData(getItem());
    }

    /**
     * 请求接口 成功后回调
     */
    public void loadData(String action, HashMap<String, Object> para, final LoadSucessReCallBack loadSucessReCallBack) {
        new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                loadSucessReCallBack.loadSuccessReCallBack(json);
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return false;
            }
        }).execute(action);
    }

    protected void showToash(String pMsg) {
        Toast.makeText(getActivity(), pMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only one wait dialog at a time: null when one is already showing or creation fails.
     */
    public Dialog showWaitDialog(String message, boolean canbeCanceled, Object tag) {
        if ((dialog == null) || (!dialog.isShowing())) {
            try {
                dialog = DialogMaker.showCommenWaitDialog(getActivity(), message, null, canbeCanceled, tag);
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
}
