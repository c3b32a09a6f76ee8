/*
 * Takes an invite code and submits it when the title's 保存 text is tapped. The request sends the
 * trimmed code as InviteCode and a device id from CommonFunction.getUUID as InstallDevicesId to
 * "/InviteCode/log.json". Only a successful reply shows a toast and stores the code under
 * "InviteCode" in the private "data" preferences. The keyboard is raised as soon as the view is
 * built, and the TextWatcher callbacks do nothing.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
import com.lorvivo.ShangYouCJ.view.ClearableEditText;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShuRuYaoQingMaFragment extends PopFragment implements TextWatcher {
    @ViewInject(R.id.et_yaoqingma)
    private ClearableEditText ed_yaoqingma;

    private OnResultListener onResultListener;

    public static final ShuRuYaoQingMaFragment newInstance() {
        ShuRuYaoQingMaFragment f = new ShuRuYaoQingMaFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_shuruyaoqingma);
        x.view().inject(this, view);
        initTheTitleBar(view);
        // A watcher is attached, but all three of its callbacks are empty, so typing has no side
        // effects.
        ed_yaoqingma.addTextChangedListener(this);
        ed_yaoqingma.setHint("请输入您获取到的邀请码");
        // Injection has already run, so ed_yaoqingma is bound when the keyboard is popped up for
        // it.
        CommonFunction.popUpKeyBorad(ed_yaoqingma);
        return view;
    }

    private void initTheTitleBar(View view) {
        title.setText("输入邀请码");
        rightText.setText("保存");
        rightButton.setVisibility(View.GONE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yaoqing();
            }
        });


    }

    private void yaoqing(){
        // Surrounding whitespace is trimmed, and there is no length check: an empty field is sent
        // as an empty string.
        String inviteCode = ed_yaoqingma.getText().toString().trim();
        String id= CommonFunction.getUUID(getActivity());

        Map<String,Object> parm = new HashMap<>();
        parm.put("InviteCode",inviteCode);
        parm.put("InstallDevicesId",id);
        new AsyHttp(getActivity(), parm, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                showToash("提交成功");
                // The code is stored only after the server accepts it, and commit writes it
                // synchronously. A failed request leaves any earlier stored value as it was.
                SharedPreferences.Editor editor=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).edit();
                editor.putString("InviteCode",inviteCode);
                editor.commit();

            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // Errors return null and show nothing to the user, and the field keeps its text
                // for another try.
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {

            }
        }).execute("/InviteCode/log.json");
    }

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


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
