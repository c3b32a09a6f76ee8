/*
 * Shows a form for a shipping address's name, address and phone. The form is filled from the
 * arguments and works in edit mode when a guid is given, and starts empty in add mode otherwise.
 * newInstance packs the four values into the arguments and onCreate reads them back. onCreateView
 * injects the views, then initView fills them and wires the title bar's right text to doSave.
 * doSave checks the input and posts it to the address endpoint, adding the guid only when editing;
 * on success it publishes the address-refresh broadcast and goes back.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.Utils;
import com.lorvivo.ShangYouCJ.view.ClearableEditText;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 添加收货地址
 */
public class AddAddressFragment extends PopFragment implements
        View.OnClickListener {

    @ViewInject(R.id.ed_name)
    private ClearableEditText mEdit_name;
    @ViewInject(R.id.ed_address)
    private ClearableEditText mEdit_address;
    @ViewInject(R.id.ed_phone)
    private ClearableEditText mEdit_phone;
    private String name;
    private String address;
    private String phone;
    private String guid;
    private int saveMode = 1;

    /**
     * Any of the four values may be null; a null guid is what later puts the form into add mode.
     * String is Serializable, so putSerializable can carry each value.
     */
    public final static AddAddressFragment newInstance(String name,
            String address, String phone, String guid) {
        AddAddressFragment f = new AddAddressFragment();
        Bundle b = new Bundle();
        b.putSerializable("name", name);
        b.putSerializable("address", address);
        b.putSerializable("phone", phone);
        b.putSerializable("guid", guid);
        f.setArguments(b);
        return f;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must already be set here, so the fragment has to be built through
        // newInstance; otherwise these reads would fail with a null arguments bundle.
        name = (String) getArguments().getSerializable("name");
        address = (String) getArguments().getSerializable("address");
        phone = (String) getArguments().getSerializable("phone");
        guid = (String) getArguments().getSerializable("guid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_add_address);

        // Injection has to run before initView, because the three edit fields are bound here and
        // would still be null otherwise.
        x.view().inject(this, view);
        initView();

        return view;
    }

    private void initView() {
        // The guid alone decides the mode: with a guid the fields are prefilled from the
        // arguments, without one they stay empty.
        if (guid != null) {
            title.setText("编辑地址");
            mEdit_name.setText(name);
            mEdit_address.setText(address);
            mEdit_phone.setText(phone);
        } else {
            title.setText("添加地址");
        }
        // The right text acts as the submit button; the right icon is INVISIBLE rather than GONE,
        // so it is hidden but keeps its space in the title bar.
        rightText.setText("提交");
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setClickable(true);
        rightText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void doSave() {

        // These locals shadow the fields, so the request sends the edited, trimmed text rather
        // than the values passed in.
        String address = mEdit_address.getText().toString().trim();
        String name = mEdit_name.getText().toString().trim();
        String phone = mEdit_phone.getText().toString().trim();

        boolean phoneValid = Utils.isPhone(phone);

        // Emptiness is checked before the phone format, so a blank phone gets the "incomplete"
        // message and not the "bad number" one.
        if (address.equals("") || name.equals("") || phone.equals("")) {
            showToash("请输入完整信息");
            return;
        }
        if (phoneValid == false) {
            showToash("请输入正确的手机号码");
            return;
        }
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("Address", address);
        para.put("Name", name);
        para.put("Telphone", phone);

        // saveMode == 1: editing an existing address, saveMode == 2: adding a new one
        if (guid != null) {
            // Both modes call the same endpoint; the only difference in the request is whether
            // Guid is present.
            para.put("Guid", guid);
            saveMode = 1;
        } else {
            saveMode = 2;
        }

        new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {

            @Override
            public void onAsyHttpProgress(int percent) {

            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                // saveMode is assigned just before the request, so the toast matches the mode at
                // submit time.
                if (saveMode == 1) {
                    showToash("修改成功");
                } else {
                    showToash("添加成功");
                }
                // Subscribers of SHUAXINADDRESS are notified with no payload before this fragment
                // leaves the screen.
                BroadcastCenter.publish(
                        com.fenrivia.yhlib.base.BroadcastCenter.TITLE.SHUAXINADDRESS,
                        null);
                goBack();
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return null;
            }
        }).execute("/Address/editAddress.json");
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

    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

}
