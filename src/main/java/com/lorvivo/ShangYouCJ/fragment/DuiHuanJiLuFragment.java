/*
 * Fills a list from the "/Product/listByPageProductIndentByUser.json" action, sending the stored
 * user's Guid as UserId, and renders the rows with DuiHuanJiLuHolder. onCreateView injects the
 * views, hides the title bar's right controls, sets the title and then configures the list in
 * initData.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.DuiHuanJiLuHolder;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DuiHuanJiLuFragment extends PopFragment {

    public static DuiHuanJiLuFragment newInstance() {
      DuiHuanJiLuFragment f = new DuiHuanJiLuFragment();
        return f;
    }

    @ViewInject(R.id.duihuanjilu_listview)
    private BaseListView baseListView;

    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_duihuanjilu);
        x.view().inject(this, view);
        initTheTitleBar(view);
        initData();
        return view;
    }

    /**
     * Reads the user's Guid into params, which the list sends with each load.
     */
    private void initData() {
        // Database.getUser() is used without a null check, so a stored user must exist before this
        // view is created.
        BaseDataModel user = Database.getUser();
        // A missing Guid becomes the text "null" and is sent as UserId.
        String userid = "" + user.getValue("Guid");
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userid);
        baseListView.setPara(params);
        baseListView.setAction("/Product/listByPageProductIndentByUser.json");
        DuiHuanJiLuHolder duiHuanJiLuHolder = new DuiHuanJiLuHolder(getActivity());
        // The view holder is attached after the parameters and action, so all three are in place
        // before the view is returned.
        baseListView.setViewHolder(duiHuanJiLuHolder);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initTheTitleBar(View view) {
        rightText.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        title.setText("兑换记录");
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }
}
