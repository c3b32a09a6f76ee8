/*
 * Serves as a base fragment for screens hosted by PopPictureListActivity, giving them a shared
 * title bar, stacked navigation, network loading and a wait dialog. A subclass inflates its layout
 * through the four-argument onCreateView. That method binds the title bar views, routes the back
 * area to goBack and records the container that navTo later adds fragments into. navTo pushes
 * screens onto the activity's fragment back stack. goBack pops them one by one until one entry is
 * left, and then finishes the activity instead. loadData passes JSON responses to a callback the
 * caller supplies.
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
import com.fenrivia.yhlib.PopPictureListActivity;
import com.fenrivia.yhlib.R;
import com.fenrivia.yhlib.Util.DialogMaker;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.MarqueeText;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PopPictureListFragment extends Fragment {

    /**
     * Receives the JSON of a successful loadData request; an exception it throws is printed and
     * dropped.
     */
    public interface LoadSucessReCallBack {
        public void loadSuccessReCallBack(JSONObject json);
    }

    View view;
    public RelativeLayout goback;
    public ImageView rightButton;
    public LinearLayout parentLL;
    protected MarqueeText title;
    protected MarqueeText rightText;
    protected Dialog dialog;
    String _title;
    ViewGroup container;

    public abstract void setId(String id);

    private static final int XDISTANCE_MIN = 200;

    private static final int XSPEED_MIN = 200;

    private float xDown;

    private float xMove;

    private VelocityTracker mVelocityTracker;

    public PopPictureListFragment() {
    }

    /**
     * This is not the framework override, since it takes an extra layout resource argument, so a
     * subclass has to call it itself; the container it stores is what navTo adds into.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState, int res) {
        this.container = container;
        view = inflater.inflate(res, null);
        parentLL = (LinearLayout) view.findViewById(R.id.reTitle);
        title = (MarqueeText) view.findViewById(R.id.title_TextView);
        goback = (RelativeLayout) view.findViewById(R.id.regoback);
        rightText = (MarqueeText) view
                .findViewById(R.id.title_RightTextView);
        rightButton = (ImageView) view.findViewById(R.id.imgRight);
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Applies a title given before the view existed, since setTitle only stores the title
        // while the views are missing.
        setTitle(_title);

        return view;
    }

    /**
     * A null title is ignored and the previous one stays.
     */
    public void setTitle(String title) {
        if (title != null) {
            _title = title;
            if (this.title != null) {
                this.title.setText(title);
            }
        }
    }

    /**
     * Adds rather than replaces, so the current fragment stays underneath. It needs onCreateView
     * to have run so that container is set, and any failure is printed and swallowed.
     */
    public void navTo(PopPictureListFragment fragment) {
        try {
            FragmentTransaction t = this.getActivity()
                    .getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            t.add(container.getId(), fragment);
            t.addToBackStack(null);
            t.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the host to be a PopPictureListActivity. With one back stack entry or none the
     * activity is finished; otherwise the top entry is popped.
     */
    protected void goBack() {
        if (((PopPictureListActivity) getActivity()).getFm()
                .getBackStackEntryCount() <= 1) {
            getActivity().finish();
        } else {
            ((PopPictureListActivity) getActivity()).getFm().popBackStack();
        }
    }

    protected void close() {
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (goback != null) {
            // Installs the same back handler that onCreateView already set.
            goback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    goBack();
                }
            });
        }

    }

    protected void doFavority() {
        if (Database.favorityData(getItem())) {

        }
    }

    public abstract BaseDataModel getItem();

    public void loadData(String action, HashMap<String, Object> para,
                         final LoadSucessReCallBack loadSucessReCallBack) {

        // The error callback returns false to AsyHttp and the progress callback does nothing, so
        // only a success reaches the caller.
        new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return false;
            }

            @Override
            public void onAsyHttpProgress(int percent) {

            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                try {
                    loadSucessReCallBack.loadSuccessReCallBack(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).execute(action);
    }

    protected void showToash(String pMsg) {
        Toast.makeText(getActivity(), pMsg, Toast.LENGTH_SHORT).show();
    }

    public Dialog showWaitDialog(String msg, boolean isCanCancelabel,
                                 Object tag) {
        try {
            // Shows a new dialog only when none is showing. A call while one is up returns null,
            // and so does a failure, so callers cannot rely on a non-null result.
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogMaker.showCommenWaitDialog(this.getActivity(),
                        msg, null, isCanCancelabel, tag);
                return dialog;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
