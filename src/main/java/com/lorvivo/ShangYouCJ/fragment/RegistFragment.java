/*
 * Drives a two-mode screen that either creates an account or resets a password, chosen by the
 * fromWhere string passed to newInstance or restored in onCreate. Typing an account name sends a
 * uniqueness request, and its reply decides whether the verification-code button is enabled.
 * Tapping that button requests a code and starts a 60-second countdown that locks the account
 * field. Text watchers on all four fields keep the submit button enabled only while every field is
 * non-blank. Submitting posts MD5-hashed passwords to the register or findPassword endpoint. After
 * a successful registration, the parsed user is passed through handler, stored in Database, and
 * the screen goes back.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.SensorCheck;
import com.lorvivo.ShangYouCJ.utils.Utils;
import com.lorvivo.ShangYouCJ.view.ClearableEditText;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Data.RegisterUser;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Util.StringUtils;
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
 * 注册界面
 */
public class RegistFragment extends PopFragment implements TextWatcher,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The view fields below are bound by xUtils injection in onCreateView, so none of them can be
     * used before x.view().inject has run.
     */
    @ViewInject(R.id.et_Email)
    private ClearableEditText et_Email;
    @ViewInject(R.id.et_verify)
    private ClearableEditText et_verify;
    @ViewInject(R.id.et_pwd)
    private ClearableEditText et_pwd;
    @ViewInject(R.id.cb_ShowPassword)
    private CheckBox cb_ShowPassword;
    @ViewInject(R.id.et_pwdAgain)
    private ClearableEditText et_pwdAgain;
    @ViewInject(R.id.btn_Regist)
    private Button btn_Regist;
    @ViewInject(R.id.bt_verify)
    private Button bt_verify;

    /**
     * Countdown for the verification-code button. It is built in onCreateView, started on each
     * code request from doYanZheng's click listeners, and cancelled in onDestroyView.
     */
    private TimeCount time;

    private boolean timeIsOut = false;

    /**
     * Mode key. The value "regist" selects registration, and any other value selects the
     * password-reset flow in initTitle, doRegist and doYanZheng.
     */
    private String fromWhere;

    /**
     * Endpoint path chosen by doRegist just before each submit request is sent.
     */
    String actionUrl;

    /**
     * Stores from under the fully qualified class name, the same key onCreate and saveBundleState
     * use. A blank value sets no arguments, so fromWhere can then come only from saved state.
     */
    public static RegistFragment newInstance(String from) {
        RegistFragment fragment = new RegistFragment();
        if (!StringUtils.isBlank(from)) {
            Bundle b = new Bundle();
            b.putString(fragment.getClass().getName(), from);
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Arguments take priority over saved state. Saved state is read only when the fragment
            // has no arguments bundle at all.
            fromWhere = this.getArguments().getString(getClass().getName());
        } else if (savedInstanceState != null) {
            fromWhere = savedInstanceState.getString(this.getClass().getName());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_regist);
        x.view().inject(this, view);
        initTitle();
        rightButton.setVisibility(View.GONE);
        x.view().inject(this, view);
        et_Email.setTypeface(Typeface.SANS_SERIF);
        et_verify.setTypeface(Typeface.SANS_SERIF);
        et_pwd.setTypeface(Typeface.SANS_SERIF);
        et_pwdAgain.setTypeface(Typeface.SANS_SERIF);
        // The fragment itself watches the account field, so its own onTextChanged runs on every
        // keystroke there and may send a network request each time.
        et_Email.addTextChangedListener(this);
        // 60000 ms in total with a 1000 ms interval gives about one onTick per second for a minute
        // before onFinish.
        time = new TimeCount(60000, 1000);
        et_verify.addTextChangedListener(codeWatcher);
        et_pwd.addTextChangedListener(pwdWatcher);
        et_pwdAgain.addTextChangedListener(pwdAgainWatcher);
        cb_ShowPassword.setOnCheckedChangeListener(this);

        return view;
    }

    /**
     * Any fromWhere value other than "regist" gets the password-reset title and button label.
     */
    private void initTitle() {
        if (fromWhere.equals("regist")) {
            title.setText("账号注册");
            btn_Regist.setText("立即注册");
        } else {
            title.setText("忘记密码");
            btn_Regist.setText("提交");
        }
    }

    /**
     * Posts the trimmed account text as UserInput to the verification-code endpoint. On success it
     * reports where the code was sent. On error it shows the server's msg, or a network message
     * when msg cannot be read.
     */
    private void getVerify() {
        final String userInput = et_Email.getText().toString().trim();
        Map<String, Object> para = new HashMap<>();
        para.put("UserInput", userInput);
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                dismissDialog();
                showToash("验证码已经发送至" + userInput);
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                try {
                    dismissDialog();
                    showToash(json.getString("msg"));
                } catch (JSONException e) {
                    dismissDialog();
                    showToash("访问失败，请检查网络!");
                }
                return null;
            }

            @Override
            public void onAsyHttpProgress(int vaule) {
                // The wait dialog opened on progress is closed in both the success and the error
                // callback.
                showWaitDialog("Loading...", true, null);
            }
        }).execute("/Verification/addVerificationCode.json");
    }

    private void doRegist() {

        if (fromWhere.equals("regist")) {
            actionUrl = "/User/register.json";
        } else {
            actionUrl = "/User/findPassword.json";
        }
        // The length message appears only when both fields have fewer than 6 characters. If either
        // field is long enough, control moves on to the equality check.
        if (et_pwd.length() < 6 && et_pwdAgain.length() < 6) {
            showToash("密码长度不可少于6位");

        } else if (et_pwd.getText().toString().trim()
                .equals(et_pwdAgain.getText().toString().trim())) {

            String strEmail = et_Email.getText().toString().trim();
            String strVerify = et_verify.getText().toString().trim();
            // Both entries are trimmed and then MD5-hashed before sending. strPwd is final so the
            // success callback can store the same hash on the parsed user.
            final String strPwd = CommonFunction.MD5(et_pwd.getText().toString()
                    .trim());
            String strPwdAgain = CommonFunction.MD5(et_pwdAgain.getText()
                    .toString().trim());
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("UserName", strEmail);
            param.put("Password", strPwd);
            param.put("RePassword", strPwdAgain);
            param.put("ValideCode", strVerify);

            // Network availability is checked only after the password checks, so validation
            // messages still appear while offline.
            if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
                showToash("请打开网络再重试！");
            } else {
                new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {

                    @Override
                    public void onAsyHttpProgress(int vaule) {
                        showWaitDialog("Loading...", true, null);
                    }

                    @Override
                    public void onAsyHttpSuccess(JSONObject json) {
                        if (fromWhere.equals("regist")) {
                            showToash("注册成功");
                            // Clears the stored user before the new one is parsed, so nothing from
                            // a previous account remains while the worker thread waits.
                            Database.setUser(null);
                            final RegisterUser user = (RegisterUser) RegisterUser
                                    .getModelByJson(RegisterUser.class, json);
                            // Replaces the Password value on the parsed user with the hash
                            // computed locally above.
                            user.setValue("Password", strPwd);
                            // The worker thread sleeps 200 ms and then posts the user to handler
                            // with what = 1. Saving, closing the dialog and going back therefore
                            // run on the handler's thread, and the wait dialog stays open until
                            // then.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message m = Message.obtain();
                                    Bundle b = new Bundle();
                                    b.putSerializable("user", user);
                                    m.setData(b);
                                    m.what = 1;
                                    handler.sendMessage(m);
                                }
                            }.start();
                        } else {
                            // In reset mode, success closes the dialog, confirms the change and
                            // returns straight away, without touching the stored user.
                            dismissDialog();
                            showToash("修改成功");
                            RegistFragment.this.goBack();
                        }
                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject json) {
                        try {
                            dismissDialog();
                            showToash(json.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).execute(actionUrl);
            }
        } else {
            showToash("两次输入的密码不一致,请重新输入");
        }
    }

    /**
     * codeWatcher, pwdWatcher and pwdAgainWatcher each only call ChangeButton on a change. The
     * account field relies on the fragment's own onTextChanged instead, which also ends with
     * ChangeButton.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            ChangeButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            ChangeButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher pwdAgainWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            ChangeButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * If Utils accepts the trimmed input as neither an email nor a phone number, the code button
     * is made unclickable and grey. Otherwise doYanZheng asks the server about the account, once
     * for each text change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input = et_Email.getText().toString().trim();
        boolean isEmail = Utils.isEmail(input);
        boolean isPhone = Utils.isPhone(input);
        if (!isEmail) {
            if (!isPhone) {
                bt_verify.setClickable(false);
                bt_verify.setTextColor(getResources().getColor(R.color.gray));
            } else {
                doYanZheng();
            }
        } else {
            doYanZheng();
        }
        ChangeButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Posts UserName to isUnique and reads the reply's list field. In register mode, an empty list
     * means the name is free, so the code button is enabled; a non-empty list disables it and
     * reports that the account exists. Reset mode reverses this: an empty list means the account
     * is not registered. Every time the button is enabled, a new click listener is attached that
     * requests a code and starts the countdown.
     */
    private void doYanZheng() {
        final String userName = et_Email.getText().toString().trim();
        Map<String, Object> param = new HashMap<>();
        param.put("UserName", userName);
        if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
            showToash("请打开网络再重试！");
        } else {
            new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpProgress(int vaule) {
                    showWaitDialog("Loading...", true, null);
                }

                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    dismissDialog();
                    if (fromWhere.equals("regist")) {
                        try {
                            // getString returns the text of the list value, so an empty JSON array
                            // compares equal to "[]".
                            if (json.getString("list").equals("[]")) {
                                bt_verify
                                        .setTextColor(getResources().getColor(
                                                R.color.red));

                                bt_verify.setClickable(true);

                                bt_verify
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                getVerify();
                                                time.start();
                                            }
                                        });
                            } else {
                                bt_verify.setTextColor(getResources().getColor(
                                        R.color.gray));
                                bt_verify.setClickable(false);
                                showToash("该账户已存在,请直接登录");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (json.getString("list").equals("[]")) {
                                showToash("该账号未注册,请先注册");
                                bt_verify.setClickable(false);
                                bt_verify.setTextColor(getResources().getColor(
                                        R.color.gray));
                            } else {
                                bt_verify
                                        .setTextColor(getResources().getColor(
                                                R.color.red));
                                bt_verify.setClickable(true);
                                bt_verify
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getVerify();
                                                time.start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    dismissDialog();
                    // optString falls back to the network message when the error reply has no msg.
                    showToash(json.optString("msg", "访问失败，请检查网络!"));
                    return false;
                }
            }).execute("/User/isUnique.json");
        }
    }

    /**
     * When the trimmed text in all four fields is non-empty, the submit button becomes clickable
     * and gets the active background. A fresh listener calling doRegist replaces the previous one.
     * If any field is blank, the button is made unclickable and gets the plain background.
     */
    private void ChangeButton() {
        if (!et_Email.getText().toString().trim().equals("")
                && !et_verify.getText().toString().trim().equals("")
                && !et_pwd.getText().toString().trim().equals("")
                && !et_pwdAgain.getText().toString().trim().equals("")) {
            btn_Regist.setClickable(true);
            btn_Regist.setBackgroundResource(R.drawable.btn_login_on);

            btn_Regist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    doRegist();
                }
            });
        } else {
            btn_Regist.setClickable(false);
            btn_Regist.setBackgroundResource(R.drawable.btn_login);
        }
    }

    /**
     * While counting down, onTick locks the account field and the code button, so the address
     * cannot change while a code is pending. onFinish restores both and resets the label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            et_Email.setFocusable(true);
            et_Email.setFocusableInTouchMode(true);

            bt_verify.setText("获取验证码");
            bt_verify.setClickable(true);
            bt_verify.setTextColor(getResources().getColor(R.color.red));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            et_Email.setFocusable(false);
            et_Email.setFocusableInTouchMode(false);
            bt_verify.setClickable(false);
            bt_verify.setTextColor(getResources().getColor(R.color.gray));
            // Integer division gives whole seconds; for example, 42700 ms remaining shows 42.
            bt_verify.setText(millisUntilFinished / 1000 + "秒后再试");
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
     * Handles only what = 1, the message sent by the registration worker thread; any other code is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:
                    RegisterUser user = (RegisterUser) msg.getData()
                            .getSerializable("user");
                    // Saves the user delivered from the worker thread, then closes the wait dialog
                    // and leaves the screen.
                    Database.setUser(user);
                    dismissDialog();
                    RegistFragment.this.goBack();
                    break;
                default:
                    break;
            }
        }
    };

    // 设置显示密码复选框监听
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both password fields are switched together: HideReturnsTransformationMethod shows plain
        // text and PasswordTransformationMethod masks it.
        switch (buttonView.getId()) {
            case R.id.cb_ShowPassword:
                if (isChecked) {
                    // 显示密码
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    et_pwdAgain
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    // 隐藏密码
                    et_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    et_pwdAgain
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception from cancelling the countdown is swallowed so that view teardown still
            // finishes.
            time.cancel();
        } catch (Exception ignore) {

        }
    }

    /**
     * Writes fromWhere under the class-name key, which onCreate reads back from savedInstanceState
     * when there are no arguments.
     */
    @Override
    protected Bundle saveBundleState() {
        Bundle b = new Bundle();
        b.putString(this.getClass().getName(), fromWhere);
        return b;
    }

    @Override
    protected String saveBundleName() {
        return this.getClass().getName();
    }
}
