/*
 * Lets the signed-in user set a new password and sends it to the server. initView reads the stored
 * user and treats a non-empty OpenId as a third-party login, which hides the old-password row. On
 * save, the entries are MD5-hashed and checked, and an AsyHttp post carries Password, RePassword
 * and OldPassword. On success the stored user gets the new hash and is cleared from Database. A
 * background thread then waits about 200 ms and sends the user to the handler. The handler stores
 * the user again, closes the wait dialog and leaves the screen.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.view.ClearableEditText;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Data.RegisterUser;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改密码
 */
public class XiuGaiMiMaFragment extends PopFragment implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.rl_OldPassWord)
    private RelativeLayout rl_OldPassWord;
    @ViewInject(R.id.et_oldpaw)
    private ClearableEditText oldpwd;
    @ViewInject(R.id.et_newpaw)
    private ClearableEditText newpaw;
    @ViewInject(R.id.et_newpwdtwo)
    private ClearableEditText newpwdtwo;
    @ViewInject(R.id.cb_ShowPassword)
    private CheckBox checkBox;

    private RegisterUser user;
    /**
     * Chooses which branch of hadleTheSave supplies OldPassword; it is set once in initView.
     */
    private boolean isThirdPartLogin = false;
    private String openid = "";


    /**
     * 新建实例
     */
    public static final XiuGaiMiMaFragment newInstance() {
        XiuGaiMiMaFragment f = new XiuGaiMiMaFragment();
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(
                inflater,
                container,
                savedInstanceState,
                R.layout.fragment_xiugaimima
        );
        x.view().inject(this, view);
        initTheTitleBar();
        // All three fields get the same sans-serif face, whether their text is masked or shown by
        // the checkbox.
        oldpwd.setTypeface(Typeface.SANS_SERIF);
        newpaw.setTypeface(Typeface.SANS_SERIF);
        newpwdtwo.setTypeface(Typeface.SANS_SERIF);
        checkBox.setOnCheckedChangeListener(this);
        CommonFunction.popUpKeyBorad(oldpwd);
        initView();
        return view;
    }

    private void initView() {
        user = Database.getUser();
        // The OpenId value decides the mode: any non-empty string counts as a third-party login.
        openid = user.getValue("OpenId").toString();
        if (openid != null&& !openid.equals("")) {
            rl_OldPassWord.setVisibility(View.GONE);
            isThirdPartLogin = true;
        } else {
            rl_OldPassWord.setVisibility(View.VISIBLE);
            isThirdPartLogin = false;
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTheTitleBar() {
        title.setText("修改密码");
        rightText.setText("保存");
        rightButton.setVisibility(View.GONE);
        rightText.setClickable(true);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hadleTheSave();
            }
        });
    }

    /**
     * 处理保存点击事件  提交数据
     */
    private void hadleTheSave() {
        // Both new entries are hashed before validation, so the equality checks compare hashes;
        // identical input gives identical hashes.
        final String newp = CommonFunction.MD5(newpaw.getText().toString());
        String newptwo = CommonFunction.MD5(newpwdtwo.getText().toString());
        Map<String,Object> param =new HashMap<>();
        param.put("Password",newp);  //新密码
        param.put("RePassword",newptwo); //新密码
        // For a normal login, all three fields must be non-empty and OldPassword is the MD5 of the
        // typed old password. An empty old field shows "请输入完整信息" and nothing is sent.
        if (!isThirdPartLogin){//非第三方登录，需要旧密码
            String old = CommonFunction.MD5(oldpwd.getText().toString());
            if (oldpwd.length()>0&&newpaw.length()>0&&newpwdtwo.length()>0){
                if (newptwo.equals(newp)){
                    param.put("OldPassword",old); //老密码
                }else{
                    showToash("两次密码输入不一致");
                    return;
                }
            }else{
                showToash("请输入完整信息");
                return;
            }
        }else if (newpaw.length()>0&&newpwdtwo.length()>0){
            if (newptwo.equals(newp)){
                param.put("OldPassword", user.getValue("Password").toString());//以前的密码
            }else{
                showToash("两次密码输入不一致");
                return;
            }
        }else{
            showToash("请输入完整信息");
            return;
        }
        AsyHttp asyHttp=new AsyHttp(getActivity(),param, new AsyHttp.IPostCallback() {
            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // The server's "msg" text is shown. If that key is missing, the JSONException is
                // only printed and no toast appears.
                dismissDialog();
                try {
                    showToash(json.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {
                // The wait dialog opens from progress reports, so the error and success paths both
                // have a dialog to close.
                showWaitDialog("正在提交",true,null);
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                showToash("保存成功");
                // This local user shadows the field; it is the object later sent to the handler.
                RegisterUser user = Database.getUser();
                user.setValue("Password",newp);
                // The stored user stays null from here until the handler runs on its looper thread
                // and calls setUser with the updated object.
                Database.setUser(null);
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Message m =Message.obtain();
                        Bundle b = new Bundle();
                        // The user travels in the Bundle as a Serializable, so the object read in
                        // the handler may be a copy of this one.
                        b.putSerializable("user",user);
                        m.setData(b);
                        m.what = 1;
                        handler.sendMessage(m);

                    }
                }.start();

            }
        });
        asyHttp.execute("/User/changePwd.json");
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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the show-password checkbox is handled. Checked shows plain text in all three
        // fields, including the hidden old-password field; unchecked masks them again.
        switch (buttonView.getId()) {
            case R.id.cb_ShowPassword:
                if (isChecked) {
                    oldpwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    newpaw
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    newpwdtwo
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    oldpwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    newpaw.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    newpwdtwo.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                break;
        }
    }

    /**
     * 处理修改密码之后事务
     */

    private Handler handler =new Handler(){
        // The no-argument Handler runs handleMessage on the looper of the thread that constructed
        // the fragment. Only what == 1 is handled, and any other message is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Bundle b =msg.getData();
                    RegisterUser user = (RegisterUser) b.getSerializable("user");
                    // Restores the user object that has the new password hash, then closes the
                    // wait dialog and pops this fragment.
                    Database.setUser(user);
                    dismissDialog();
                    goBack();
                    break;
            }
        }
    };

}
