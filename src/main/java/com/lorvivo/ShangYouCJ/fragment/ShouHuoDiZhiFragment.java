/*
 * Lists addresses from "/Address/listAddress.json", requested with the Guid of the locally stored
 * user as UserId. Tapping a row copies its Name, Address and Telphone into the "list"
 * SharedPreferences file and leaves the screen. The add button opens AddAddressFragment with all
 * four arguments null. A SHUAXINADDRESS broadcast reloads the list whenever it is published.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.ShouHuoDiZhiViewHolder;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShouHuoDiZhiFragment extends PopFragment implements View.OnClickListener {

    public static final ShouHuoDiZhiFragment newInstance() {
        ShouHuoDiZhiFragment f = new ShouHuoDiZhiFragment();
        return f;
    }

    @ViewInject(R.id.address_listview)
    private BaseListView baseListView;
    private ShouHuoDiZhiViewHolder holder;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_shouhuodizhi);
        x.view().inject(this, view);
        view.findViewById(R.id.btAddAddress).setOnClickListener(this);
        initTheTitleBar(view);
        initData();
        return view;
    }

    private void initData() {
        // If the user has no Guid, concatenation sends the text "null" as UserId.
        String guid = "" + Database.getUser().getValue("Guid");
        Map<String, Object> param = new HashMap<>();
        param.put("UserId", guid);

        holder = new ShouHuoDiZhiViewHolder(getActivity());
        baseListView.setViewHolder(holder);
        baseListView.setPara(param);
        baseListView.setAction("/Address/listAddress.json");
        // The subscription is registered every time the view is created, and each broadcast
        // re-runs the list load with the same UserId.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.SHUAXINADDRESS, new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                baseListView.onRefresh();
            }
        });

        baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in other lists here, the position is one past the data index, so the first
                // data row, tapped as 1, reads element 0.
                String name = "" + baseListView.getDataSource().get(position - 1).getValue("Name");
                String address = "" + baseListView.getDataSource().get(position - 1).getValue("Address");
                String telPhone = "" + baseListView.getDataSource().get(position - 1).getValue("Telphone");
                // The values are saved under the keys name, address and telPhone. commit writes
                // them to storage synchronously before goBack leaves this screen.
                sp = getActivity().getSharedPreferences("list",
                    Context.MODE_PRIVATE);
                editor = sp.edit();
                editor.putString("name", name);
                editor.putString("address", address);
                editor.putString("telPhone",telPhone);
                editor.commit();
                goBack();
            }
        });
    }

    private void initTheTitleBar(View view) {

        title.setText("收货地址");
        // Both right-hand title controls are hidden, so this screen's title bar has no action.
        rightText.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAddAddress:
                // All four arguments are null, which opens the add screen with no address filled
                // in.
                navTo(AddAddressFragment.newInstance(null,null,null,null));
                break;
        }
    }
}
