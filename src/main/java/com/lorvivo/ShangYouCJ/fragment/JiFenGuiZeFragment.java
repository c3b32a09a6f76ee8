/*
 * Shows the points rules ("积分规则") as a plain list loaded once when the view is created. initView
 * sends a request to "/Point/listUserActionByPage.json". On success the "list" array is parsed
 * with Gson and handed to setList, which attaches a new JiFenGuiZeAdapter. No paging or refresh
 * happens after that first load.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.JiFenGuiZeAdapter;
import com.lorvivo.ShangYouCJ.entity.JiFenGuiZeEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
积分规则
 */

public class JiFenGuiZeFragment extends PopFragment {
    public static JiFenGuiZeFragment newInstance() {
        JiFenGuiZeFragment fragment = new JiFenGuiZeFragment();
        return fragment;
    }
    @ViewInject(R.id.lvJiFenGuiZe)
    private ListView lvJiFenGuiZe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_ji_fen_gui_ze);
        // Injection has to come before initView, since the request callback writes into
        // lvJiFenGuiZe.
        x.view().inject(this, view);
        initTitle();
        initView();

        return view;
    }

    private void initView() {
        // The request is sent without a connectivity check and with no parameters.
        new AsyHttp(getActivity(), null, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                // A response without "list" leaves the list view without an adapter, so the screen
                // stays empty.
                if(json.has("list")){
                    try {
                        String listJson = json.getString("list");
                        // The TypeToken gives Gson the generic element type, which a plain
                        // List.class could not carry.
                        List<JiFenGuiZeEntity>  data =new Gson().fromJson(listJson,  new TypeToken<List<JiFenGuiZeEntity>>() {
                        }.getType());
                        setList(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAsyHttpProgress(int percent) {

            }

            // Errors are ignored here: nothing is shown and no adapter is set.
            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return null;
            }

        }).execute("/Point/listUserActionByPage.json");
    }

    private void setList(List<JiFenGuiZeEntity> data) {
        lvJiFenGuiZe.setAdapter(new JiFenGuiZeAdapter(getActivity(), data));
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    private void initTitle() {
        title.setText("积分规则");
        // Both right-hand title bar controls are hidden, because this screen has no action.
        rightText.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }
}
