/*
 * Renders one saved address row and wires its three actions: making it the default, editing it and
 * deleting it. handleData reads the row's model values (IsDefault, Guid, Address, Telphone, Name)
 * and uses IsDefault to pick the default label and icon. Set-default and delete post the row's
 * Guid through AsyHttp. On success each shows a toast and publishes SHUAXINADDRESS with null
 * content, and set-default first writes the address into the user held by Database. Edit makes no
 * request; it publishes NAVIGATETOPAGE with an AddAddressFragment built from the row's values.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.MyAddressEntity;
import com.lorvivo.ShangYouCJ.fragment.AddAddressFragment;
import com.lorvivo.ShangYouCJ.utils.Address;
import com.lorvivo.ShangYouCJ.utils.JsonUtil;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Data.RegisterUser;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class MyAddressViewHolder extends ViewHolder {
    private Context context;
    /**
     * Handles message code 1 by storing the serialized RegisterUser found under the "user" key as
     * the current user in Database; other codes do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    RegisterUser registerUser = (RegisterUser) msg.getData().getSerializable("user");
                    Database.setUser(registerUser);
            }
        }
    };


    /**
     * Passes the item_address layout and the MyAddressEntity model class to the base ViewHolder,
     * and keeps context for the toasts and HTTP calls in the click handlers.
     */
    public MyAddressViewHolder(Context context) {
        super(context, R.layout.item_address, MyAddressEntity.class);
        this.context = context;
    }


    /**
     * "Address", "Telphone" and "Name" match model values. "aaa", "bbb", "ccc" and "aaa1" are the
     * keys handleData uses to fetch the default label, the edit label, the delete label and the
     * default icon from fields.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> Fields = new Hashtable<String, Integer>();
        Fields.put("Address", R.id.ED_address);
        Fields.put("Telphone", R.id.ED_phone);
        Fields.put("Name", R.id.ED_name);
        Fields.put("aaa", R.id.tv_moren);
        Fields.put("bbb", R.id.tv_bianji);
        Fields.put("ccc", R.id.tv_shanchu);
        Fields.put("aaa1", R.id.iv_Moren);
        return Fields;
    }

    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);
        TextView moren = (TextView) fields.get("aaa");
        final ImageView iv_Moren = (ImageView) fields.get("aaa1");
        // IsDefault is compared as text, so only a value whose string form is exactly "true"
        // counts as default. A null value throws from toString here, outside the try, so
        // handleData throws.
        String Moren = data.getValue("IsDefault").toString();
        try {
            if (Moren.equals("true")) {
                moren.setText(Html
                        .fromHtml("<font color=\"red\">已设为默认</font>"));
                iv_Moren.setImageResource(R.mipmap.dzselected1);
            } else {
                moren.setText("设为默认");
                iv_Moren.setImageResource(R.mipmap.dzselect1);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The click sends only this row's Guid, read when the user clicks from the model object
        // captured by handleData.
        moren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                String currentGuid = data.getValue("Guid").toString();
                params.put("Guid",currentGuid);

                new AsyHttp(context, params, new AsyHttp.IPostCallback() {
                    @Override
                    public void onAsyHttpProgress(int prog) {
                    }
                    @Override
                    public void onAsyHttpSuccess(JSONObject result) {
                            // After the server accepts, the row's name, address and phone are
                            // trimmed and serialized by JsonUtil into the current user's "Address"
                            // value. notifyChanged on the user then runs before the refresh
                            // broadcast is published.
                            ToastUtil.showToast(context,"设置成功");
                            RegisterUser user = Database.getUser();
                            Address address = new Address();
                            String Address = data.getValue("Address").toString().trim();
                            String Telphone = data.getValue("Telphone").toString().trim();
                            String Name = data.getValue("Name").toString().trim();
                            address.setName(Name);
                            address.setAddress(Address);
                            address.setTelphone(Telphone);
                            user.setValue("Address", JsonUtil.toJson(address));
                            user.notifyChanged();
                        BroadcastCenter.publish(BroadcastCenter.TITLE.SHUAXINADDRESS, null);

                    }
                    @Override
                    public Boolean onAsyHttpErr(JSONObject result) {
                        return null;
                    }
                }).execute("/Address/setDefault.json");

            }
        });
        // Editing hands name, address, phone and Guid to newInstance in that order, which differs
        // from the order they are read here, so keep the two aligned if either changes.
        TextView bianji = (TextView) fields.get("bbb");
        bianji.setText("编辑");
        bianji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Address = data.getValue("Address").toString();
                String Telphone = data.getValue("Telphone").toString();
                String Name = data.getValue("Name").toString();
                String Guid = data.getValue("Guid").toString();
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, AddAddressFragment.newInstance(Name, Address, Telphone,Guid));
            }
        });
        // Delete posts the Guid to deleteAddress.json. This code does not remove the row itself;
        // on success it only shows the toast and publishes the SHUAXINADDRESS broadcast.
        TextView shanchu = (TextView) fields.get("ccc");
        shanchu.setText("删除");
        shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentguid=data.getValue("Guid").toString();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("Guid",currentguid);
                new AsyHttp(context, params, new AsyHttp.IPostCallback() {
                    @Override
                    public void onAsyHttpProgress(int prog) {

                    }

                    @Override
                    public void onAsyHttpSuccess(JSONObject result) {
                        ToastUtil.showToast(context,"删除成功");
                        BroadcastCenter.publish(BroadcastCenter.TITLE.SHUAXINADDRESS, null);

                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject result) {
                        return null;
                    }
                }).execute("/Address/deleteAddress.json");

             }
        });

    }


}
