/*
 * Lets the user set and confirm a password for the account named under "username" in the fragment
 * arguments, then posts it to the register endpoint. The fragment watches both password fields
 * and, on every change, enables the next button only while both are non-blank. The button's click
 * goes through onClick to doNext, which checks that the two entries match, MD5-hashes them and
 * sends the request. On success it shows a toast and publishes a navigation broadcast carrying a
 * new LoginFragment. A checkbox switches both fields between plain and masked text.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.SensorCheck;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.lorvivo.ShangYouCJ.view.ClearableEditText;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SettingPwdFragment extends PopFragment implements
        View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.et_pwd)
    private ClearableEditText inputPwd;

    @ViewInject(R.id.et_pwdAgain)
    private ClearableEditText inputPwdAgain;

    @ViewInject(R.id.btn_next)
    private Button next;

    @ViewInject(R.id.cb_xianshimima)
    private CheckBox xianShiMiMa;

    /**
     * The bundle is attached unchanged as the arguments; doNext later reads "username" from it.
     */
    public static SettingPwdFragment newInstance(Bundle bundle) {
        SettingPwdFragment fragment = new SettingPwdFragment();
        fragment.setArguments(bundle);
        return fragment;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,
                savedInstanceState, R.layout.fragment_setpassword);
        // title is set up by super.onCreateView, so it can be used here before injection binds the
        // other views.
        this.title.setText("设置密码");
        x.view().inject(this, view);
        xianShiMiMa.setOnCheckedChangeListener(this);
        // The same watcher instance, this fragment, serves both password fields.
        inputPwd.addTextChangedListener(this);
        inputPwdAgain.addTextChangedListener(this);
        return view;
    }

    private void doNext() {
        if (inputPwd.getText().toString().trim()
                .equals(inputPwdAgain.getText().toString().trim())) {
            // The account name comes only from the arguments supplied to newInstance, not from any
            // field on this screen.
            String strUser = getArguments().getString("username");
            String strPwd = CommonFunction.MD5(inputPwd.getText().toString()
                    .trim());
            String strPwdAgain = CommonFunction.MD5(inputPwdAgain.getText()
                    .toString().trim());
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("UserName", strUser);
            param.put("Password", strPwd);
            param.put("RePassword", strPwdAgain);

            if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), "请打开网络再重试！",
                        Toast.LENGTH_SHORT).show();
            } else {

                new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {

                    // The progress callback is empty, so this screen shows no wait dialog during
                    // the request.
                    @Override
                    public void onAsyHttpProgress(int vaule) {

                    }

                    @Override
                    public void onAsyHttpSuccess(JSONObject json) {
                        ToastUtil.showToast(getActivity(), "注册成功");
                        // Navigation happens through a BroadcastCenter message with the
                        // NAVIGATETOPAGE title and a new LoginFragment, not through a direct
                        // fragment transaction.
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,LoginFragment.newInstance());
                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject json) {
                        try {
                            Toast.makeText(getActivity(),
                                    json.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).execute("/User/register.json");
            }
        } else {
            Toast.makeText(getActivity(), "两次输入的密码不一致,请重新输入",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    /**
     * Only btn_next is handled; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                doNext();
                break;
        }

    }

    /**
     * All three watcher callbacks call ChangeButton, so it runs three times per edit.
     * beforeTextChanged sees the text before the edit, so the calls made after the change decide
     * the final button state.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        ChangeButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ChangeButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
        ChangeButton();
    }

    /**
     * Enables the next button and registers this fragment as its click listener only while both
     * trimmed passwords are non-empty. Otherwise the button is made unclickable and gets the plain
     * background.
     */
    private void ChangeButton() {
        if (!inputPwd.getText().toString().trim().equals("")
                && !inputPwdAgain.getText().toString().trim().equals("")) {
            next.setClickable(true);
            next.setBackgroundResource(R.drawable.btn_login_on);

            next.setOnClickListener(this);
        } else {
            next.setClickable(false);
            next.setBackgroundResource(R.drawable.btn_login);
        }

    }

    /**
     * One checkbox controls both fields together, so the password and its confirmation are always
     * shown or masked at the same time.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            inputPwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            inputPwdAgain
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
        } else {

            inputPwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            inputPwdAgain
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
        }

    }
}
