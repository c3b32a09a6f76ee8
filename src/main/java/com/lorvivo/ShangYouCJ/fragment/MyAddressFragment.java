/*
 * Shows the logged-in user's saved addresses in a BaseListView. The list is filled through
 * MyAddressViewHolder from "/Address/listAddress.json", and a button opens AddAddressFragment to
 * add a new address. The list reloads whenever SHUAXINADDRESS is broadcast, so other pages can ask
 * for a refresh after they change an address.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.MyAddressViewHolder;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyAddressFragment extends PopFragment implements View.OnClickListener {
    @ViewInject(R.id.btAddAddress)
    private Button btAddAddress;
    @ViewInject(R.id.address_listview)
    private BaseListView baseListView;
    private MyAddressViewHolder holder;

    public static final MyAddressFragment newInstance() {
        MyAddressFragment f = new MyAddressFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_address);
        x.view().inject(this, view);

        initTheTitleBar(view);

        initData();

        return view;
    }

    private void initData() {
        // A stored user is required, because Database.getUser() is used without a null check and
        // would throw if no one were logged in.
        String guid = "" + Database.getUser().getValue("Guid");

        final Map<String, Object> para = new HashMap<>();
        para.put("UserId", guid);
        holder = new MyAddressViewHolder(getActivity());
        baseListView.setViewHolder(holder);
        baseListView.setAction("/Address/listAddress.json");

        btAddAddress.setOnClickListener(this);

        // Every SHUAXINADDRESS broadcast calls onRefresh on the list. A new subscription is added
        // each time onCreateView runs.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.SHUAXINADDRESS, new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                baseListView.onRefresh();
            }
        });


    }

    /**
     * title, rightText and rightButton are inherited from PopFragment. Only the title is shown,
     * and both right-hand controls are hidden.
     */
    private void initTheTitleBar(View view) {
        title.setText("我的地址");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btAddAddress:
                navTo(AddAddressFragment.newInstance(null, null, null, null));
                break;

            default:
                break;
        }
    }

    /**
     * This page keeps no saved state, so both hooks return null.
     */
    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }
}
