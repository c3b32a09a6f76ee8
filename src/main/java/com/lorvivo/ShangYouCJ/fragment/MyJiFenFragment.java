/*
 * Shows the signed-in user's points list and, on request, a dialog of point rules. onCreateView
 * inflates through PopFragment, injects views and sets the title bar. It then waits 300 ms on a
 * worker thread and posts message 1, so that handler calls initView to point the list at its
 * endpoint. Tapping the title's right text fetches the rules and hands the parsed list to
 * showDialog.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.JiFenGuiZeAdapter;
import com.lorvivo.ShangYouCJ.entity.JiFenGuiZeEntity;
import com.lorvivo.ShangYouCJ.viewholder.MyJiFenViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyJiFenFragment extends PopFragment {

    @ViewInject(R.id.mJiFenListView)
    private BaseListView mJiFenListView;


    public MyJiFenFragment() {

    }


    /**
     * The argument is stored under "ARG_PARAM1"; use this factory rather than the bare constructor
     * so the arguments bundle exists.
     */
    public static MyJiFenFragment newInstance(String param1) {
        MyJiFenFragment fragment = new MyJiFenFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Injection has to follow inflation so that mJiFenListView is looked up inside this view.
        // initTitle relies on title, rightText and rightButton, which come from PopFragment.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_my_ji_fen);
        x.view().inject(this, view);

        initTitle();


        // The list setup runs 300 ms later. The worker thread only sleeps, then hands off to
        // handler, so initView runs on the thread that owns handler rather than on this one.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();


        return view;
    }

    /**
     * The right-hand title text becomes the rules button and the right image button is hidden.
     * Each tap sends a new request and opens a new dialog.
     */
    private void initTitle() {
        title.setText("我的积分");
        rightText.setText("积分规则");
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setClickable(true);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    private void getData() {
        new AsyHttp(getActivity(), null, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {

            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                // A response with no "list" key shows nothing. The key's text is parsed with Gson
                // into JiFenGuiZeEntity objects using a TypeToken, since a generic List type
                // cannot be passed as a plain class.
                if (json.has("list")) {
                    try {
                        String listJson = json.getString("list");
                        List<JiFenGuiZeEntity> data = new Gson().fromJson(listJson,new TypeToken<List<JiFenGuiZeEntity>>() {
                        }.getType());
                            showDialog("积分规则", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return null;
            }
        }).execute("/Point/listUserActionByPage.json");
    }


    /**
     * The rules are drawn as dialog rows by JiFenGuiZeAdapter. The item listener is empty, so
     * tapping a row only lets the standard AlertDialog list behaviour close the dialog.
     */
    private void showDialog(String title,List<JiFenGuiZeEntity> data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setIcon(R.mipmap.tubiao);
        builder.setAdapter(new JiFenGuiZeAdapter(getActivity(), data), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();

    }

    /**
     * The handler binds to the looper of the thread that constructs the fragment. Message 1 is the
     * one the startup thread in onCreateView sends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initView();
                    break;
            }
        }
    };

    private void initView() {

        // BaseListView is given only an endpoint and a row holder here; it loads and pages the
        // points rows itself.
        mJiFenListView.setAction("/User/myPoint.json");
        mJiFenListView.setViewHolder(new MyJiFenViewHolder(getActivity()));
        mJiFenListView.setFooterDividersEnabled(true);

        mJiFenListView.setFooterDividersEnabled(true);

    }

    /**
     * These PopFragment hooks keep nothing for this screen: no id, no item and no saved bundle
     * state.
     */
    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }
}
