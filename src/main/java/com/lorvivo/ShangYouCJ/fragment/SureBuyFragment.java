/*
 * Confirmation screen for exchanging a product. The quantity, Guid, name, image URL and price come
 * in as arguments and are shown on the screen. The recipient name, phone and address are prefilled
 * from the stored user's Address JSON. When the screen resumes, they are overwritten by any values
 * found in the "list" shared preferences, which are then cleared so they apply only once. The
 * confirm button checks that all three fields are filled and that the phone number is valid, then
 * posts the order to `/Product/exchangeProduct.json`; on success it shows a toast and goes back.
 * The change-address row opens the `ShouHuoDiZhiFragment` screen.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.Utils;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Data.RegisterUser;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认购买
 */
public class SureBuyFragment extends PopFragment {

    /**
     * Quantity text taken from the "num" argument and sent as the request's Number.
     */
    private String count;
    private String guid;
    private String productName;
    private String photoUrl;
    private String price;
    @ViewInject(R.id.iv_imageview)
    private AsyLoadImage iv_imageview;
    @ViewInject(R.id.tv_product_name)
    private TextView tv_product_name;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.ll_change_address)
    private LinearLayout ll_change_adress;
    @ViewInject(R.id.tv_jifen)
    private TextView tv_jifen;
    @ViewInject(R.id.tv_shuliang)
    private TextView tv_shuliang;
    @ViewInject(R.id.btn_surebuy)
    private Button btn_surebuy;
    private String addr;
    private String tele;
    private String name;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private String getname;
    private String getaddress;
    private String getphone;
    private RegisterUser user;

    /**
     * Stores each value under the key that `onCreate` reads back; `shuliang` goes under "num" and
     * `imageurl` under "photoUrl".
     */
    public static SureBuyFragment newInstance(String shuliang,String guid,String imageurl,String productName,String price) {
        SureBuyFragment f = new SureBuyFragment();
        Bundle b = new Bundle();
        b.putString("num", shuliang);
        b.putString("guid", guid);
        b.putString("productName",productName);
        b.putString("photoUrl",imageurl);
        b.putString("price",price);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefixing "" turns a missing argument into the text "null" instead of a null reference.
        count="" + getArguments().getString("num");
        guid="" + getArguments().getString("guid");
        productName="" + getArguments().getString("productName");
        photoUrl="" + getArguments().getString("photoUrl");
        price="" + getArguments().getString("price");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_surebuy);
        x.view().inject(SureBuyFragment.this, view);
        initTheTitleBar(view);
        initList();
        initView();
        return view;
    }

    private void initList() {
        //请求用户数据库
        user=Database.getUser();
        // The user's Address value is expected to be a JSON object with the keys Telphone, Name
        // and Address; an empty value skips the prefill.
        if (!(user.getValue("Address")+"").equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(user.getValue("Address") + "");
                String phone = jsonObject.getString("Telphone").trim();
                String name = jsonObject.getString("Name").trim();
                String address = jsonObject.getString("Address").trim();
                et_address.setText(address);
                et_name.setText(name);
                et_phone.setText(phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    private void initView() {
        tv_shuliang.setText(count);
        iv_imageview.setImageURI(photoUrl);
        tv_jifen.setText(price);
        tv_product_name.setText(productName);
        btn_surebuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addr= et_address.getText().toString().trim();
                tele= et_phone.getText().toString().trim();
                name= et_name.getText().toString().trim();
                // Trimmed values must all be non-empty before the phone format is checked;
                // otherwise the user is asked to complete the form.
                if (!addr.equals("") && !tele.equals("") && !name.equals("")) {
                    if (Utils.isPhone(tele)) {
                        Map<String, Object> para = new HashMap<String, Object>();
                        para.put("Guid", guid);
                        para.put("Number", count);
                        para.put("Address", addr);
                        para.put("Phone", tele);
                        para.put("Name", name);
                        // The parameters are the Guid and count from the arguments plus the three
                        // trimmed form values.
                        AsyHttp async = new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
                            @Override
                            public void onAsyHttpProgress(int percent) {

                            }

                            @Override
                            public void onAsyHttpSuccess(JSONObject jsonResult) {
                                showToash("兑换成功");
                                // Leaves this screen after the toast once the exchange succeeds.
                                goBack();
                            }

                            @Override
                            public Boolean onAsyHttpErr(JSONObject jsonResult) {
                                return false;
                            }
                        });
                        async.execute("/Product/exchangeProduct.json");
                    } else {
                        showToash("请输入正确的手机号");
                    }
                }else {
                    showToash("请完善信息");
                }

            }
        });

        ll_change_adress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navTo(ShouHuoDiZhiFragment.newInstance());
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a non-empty address triggers the overwrite; the name and phone are copied even when
        // they are empty.
        sp = getActivity().getSharedPreferences("list", Context.MODE_PRIVATE);
        editor = sp.edit();//获取编辑器
        getname = sp.getString("name", "");
        getaddress = sp.getString("address", "");
        getphone = sp.getString("telPhone", "");
        if (!getaddress.equals("")){
            et_address.setText(getaddress);
            et_name.setText(getname);
            et_phone.setText(getphone);
            // Clearing the three keys stops later resumes from overwriting what the user typed.
            editor.putString("name", "");
            editor.putString("address", "");
            editor.putString("telPhone", "");
            editor.commit();//提交修改；
            // Re-applies the product display and sets the button listeners again.
            initView();
        }
    }


    private void initTheTitleBar(View view) {
        // The right-hand title bar items are hidden on this screen.
        rightText.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        title.setText("确认兑换");


    }


    @Override
    public void setId(String guid) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        // Returns no saved state, so nothing extra is kept for this fragment through
        // `saveBundleState`.
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }
}
