/*
 * Presents the sign-in page and logs the user in, either with a username and MD5-hashed password
 * or with a QQ, WeChat or Sina Weibo account through ShareSDK. The text-watcher callbacks enable
 * the login button only while both fields hold non-blank text, and its click hashes the password
 * and calls normalLogin. A platform button records its name in loginPlatform and asks the platform
 * for user info. onComplete then posts message 2 so the handler calls thirdPartLogin with the
 * token and open id. Both paths end by posting message 1, and the handler then stores the user,
 * closes the wait dialog and broadcasts LOGINSUCCESS.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.RegisterUserAdressEntity;
import com.lorvivo.ShangYouCJ.utils.SensorCheck;
import com.google.gson.Gson;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Data.RegisterUser;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LoginFragment extends PopFragment implements TextWatcher, PlatformActionListener {
    @ViewInject(R.id.cancelLogin)
    private Button cancelLogin;
    @ViewInject(R.id.login)
    private Button login;
    @ViewInject(R.id.regist)
    private Button btRegist;
    @ViewInject(R.id.username)
    private EditText username;
    @ViewInject(R.id.password)
    private EditText password;
    @ViewInject(R.id.wechat)
    private ImageButton wechat;
    @ViewInject(R.id.sina)
    private ImageButton sina;
    @ViewInject(R.id.qq)
    private ImageButton qq;
    /**
     * Set by click to "wechat", "sina" or "qq" and read by thirdPartLogin to pick the endpoint and
     * parameters; any other value, including this initial empty string, takes the Sina branch
     * there.
     */
    private String loginPlatform = "";


    public static LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_login);
        x.view().inject(this, view);

        // parentLL is inherited from PopFragment, and hiding it keeps only this fragment's own
        // layout in view.
        parentLL.setVisibility(View.GONE);

        // With the fragment watching both fields, every edit in either one re-runs changeButton,
        // so the login button state always follows the current text.
        username.addTextChangedListener(this);
        password.addTextChangedListener(this);
        //设置输入框数字和字符串的显示字体
        username.setTypeface(Typeface.SANS_SERIF);
        password.setTypeface(Typeface.SANS_SERIF);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Replays a stored login whenever the page resumes. For a third-party account the stored
        // Password is the access token saved by thirdPartLogin, so that token is what gets sent as
        // the password here.
        RegisterUser user = Database.getUser();
        if (user != null && !StringUtils.isEmpty("" + user.getValue("UserName"))
                && !StringUtils.isEmpty("" + user.getValue("Password"))) {
            normalLogin("" + user.getValue("UserName"), "" + user.getValue("Password"));
        }
    }

    /**
     * Dispatches the buttons bound by xUtils. For the platform buttons, loginPlatform is assigned
     * just after sqLogin returns and is read later, when the user-info result reaches onComplete.
     */
    @Event(value = {R.id.cancelLogin, R.id.login, R.id.regist, R.id.forgetPwd, R.id.wechat, R.id.sina, R.id.qq})
    private void click(View v) {

        switch (v.getId()) {

            case R.id.cancelLogin: {
                goBack();
                break;
            }

            case R.id.forgetPwd: {
                navTo(RegistFragment.newInstance("find"));
                break;
            }

            case R.id.wechat: {
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                sqLogin(wechat);
                loginPlatform = "wechat";
                break;
            }

            case R.id.sina: {
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sqLogin(sina);
                loginPlatform = "sina";
                break;
            }

            case R.id.qq: {
                Platform qq = ShareSDK.getPlatform(QZone.NAME);
                sqLogin(qq);
                loginPlatform = "qq";
                break;
            }

            // Has no break, so it runs into default, which only breaks; the effect is the same as
            // a break.
            case R.id.regist: {
                navTo(RegistFragment.newInstance("regist"));
            }

            default:
                break;

        }
    }


    /**
     * Does nothing for a null platform. An account that is still authorized is removed first, so
     * the user is asked to authorize again instead of reusing the old session. The wait dialog
     * stays open until the handler closes it after message 1 or 3, or until a login request fails.
     */
    private void sqLogin(Platform platform) {
        if (platform != null) {
            if (platform.isAuthValid()) {
                platform.removeAccount(true);
            }
            Thread thd = new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thd.start();
            // The listener must be registered before showUser so that the user-info result is
            // delivered to onComplete, onError or onCancel on this fragment.
            platform.setPlatformActionListener(this);
            platform.showUser(null);

            //不使用SSO授权
            platform.SSOSetting(false);

            showWaitDialog("正在获取权限信息...", true, null);


        }
    }


    /**
     * strPwd is sent as given and also saved with the user, so callers pass the hashed form: the
     * button click passes the MD5 digest, and onResume passes the value that was stored earlier.
     * When there is no network, only a toast is shown and no request is made.
     */
    private void normalLogin(final String strUser, final String strPwd) {
        Map<String, Object> param = new HashMap<>();
        param.put("UserName", strUser);
        param.put("Password", strPwd);

        if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请打开网络再重试！", Toast.LENGTH_SHORT).show();
        } else {
            showWaitDialog("正在登录...", true, null);
            new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpProgress(int percent) {
                }

                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    // The stored user is cleared at once, and the new one is saved only when the
                    // handler processes message 1. Between those two points Database.getUser()
                    // returns null.
                    Database.setUser(null);

                    final RegisterUser user = (RegisterUser) RegisterUser.getModelByJson(RegisterUser.class, json);
                    // The server sends Address as a JSON string. When it is not blank, it is
                    // replaced by a parsed RegisterUserAdressEntity so that later readers get an
                    // object.
                    if (!StringUtils.isBlank("" + user.getValue("Address"))) {
                        Gson gson = new Gson();
                        RegisterUserAdressEntity address = gson.fromJson("" + user.getValue("Address"), RegisterUserAdressEntity.class);
                        user.setValue("Address", address);
                    }
                    // 登录成功后保存密码
                    user.setValue("Password", strPwd);

                    // After a 200 ms pause, the user is handed to the handler in a Bundle as
                    // message 1, and the handler saves it and broadcasts success. putSerializable
                    // accepts the user, which means RegisterUser is Serializable.
                    Thread thd = new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // 发送消息给Handler，主线程更新UI
                            Message m = Message.obtain();
                            Bundle b = new Bundle();
                            b.putSerializable("user", user);
                            m.setData(b);
                            m.what = 1;
                            handler.sendMessage(m);
                        }
                    };
                    thd.start();
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    dismissDialog();
                    return false;
                }
            }).execute("/User/login.json");
        }


    }

    /**
     * Chooses the endpoint from loginPlatform. QQ sends only AccessToken and OpenId, while WeChat
     * and Sina also send UserName and PhotoUrl. No new wait dialog is shown, because the one
     * opened by sqLogin is still up.
     */
    private void thirdPartLogin(final String openId, final String accessToken, String name, String photo) {


        Map<String, Object> param = new HashMap<>();
        final String actionUrl;
        if (loginPlatform.equals("qq")) {
            actionUrl = "/QQ/login.json";
            param.put("AccessToken", accessToken);
            param.put("OpenId", openId);
        } else if (loginPlatform.equals("wechat")) {
            actionUrl = "/WeiXin/login.json";
            param.put("AccessToken", accessToken);
            param.put("OpenId", openId);
            param.put("UserName", name);
            param.put("PhotoUrl", photo);
        } else {
            actionUrl = "/SinaWeiBo/login.json";
            param.put("AccessToken", accessToken);
            param.put("OpenId", openId);
            param.put("UserName", name);
            param.put("PhotoUrl", photo);
        }

        new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                Database.setUser(null);

                // The three setValue calls share one try block. If the response has no UserName,
                // getString throws and Password and OpenId are never set, yet the user is still
                // posted and saved.
                final RegisterUser user = (RegisterUser) RegisterUser.getModelByJson(RegisterUser.class, json);
                try {
                    user.setValue("UserName", json.getString("UserName"));
                    user.setValue("Password", accessToken);
                    user.setValue("OpenId", openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Thread thd = new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // 发送消息给Handler，主线程更新UI
                        Message m = Message.obtain();
                        Bundle b = new Bundle();
                        b.putSerializable("user", user);
                        m.setData(b);
                        m.what = 1;
                        handler.sendMessage(m);
                    }
                };
                thd.start();


            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                dismissDialog();
                return false;
            }
        }).execute(actionUrl);
    }


    /**
     * All three watcher callbacks call changeButton. beforeTextChanged still sees the old text, so
     * the calls made after the edit set the final state.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        changeButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        //输入文字过程中判断按钮状态
        changeButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

        changeButton();
    }

    //根据用户在输入框输入的用户名以及密码去动态改变按钮背景
    private void changeButton() {

        // The fields are checked after trimming, so a username of "  a " with a password of " "
        // leaves the button unclickable with the btn_login background. When both fields are
        // filled, a new click listener is installed each time, replacing the previous one.
        if (username.getText().toString().trim().equals("")) {
            login.setClickable(false);
            login.setBackgroundResource(R.drawable.btn_login);

        } else if (password.getText().toString().trim().equals("")) {
            login.setClickable(false);
            login.setBackgroundResource(R.drawable.btn_login);

        } else {
            login.setClickable(true);
            login.setBackgroundResource(R.drawable.btn_login_on);

            //给登录按钮加点击回调事件
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //加载要执行的动画文件
                    Animation clickAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.button_click);
                    //给控件设置动画效果
                    v.startAnimation(clickAnimation);

                    final String strUser = username.getText().toString().trim();
                    // Both fields are trimmed, and the password is reduced to its MD5 digest by
                    // CommonFunction.MD5. Only that digest reaches normalLogin and is later
                    // stored.
                    final String strPwd = CommonFunction.MD5(password.getText().toString().trim());

                    normalLogin(strUser, strPwd);

                }
            });
        }
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that constructs the fragment.
     * Message 1 saves the user and broadcasts success, message 2 starts the server login for a
     * platform account, and message 3 only closes the wait dialog after a cancel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    // 用handler更新UI
                    Bundle b = msg.getData();

                    RegisterUser user = (RegisterUser) b.getSerializable("user");
                    Database.setUser(user);

                    dismissDialog();

                    BroadcastCenter.publish(BroadcastCenter.TITLE.LOGINSUCCESS, null);

                    break;
                }
                case 2: {
                    Bundle b = msg.getData();
                    // openid and token are read back with toString, so they must be non-null. name
                    // and icon use getString with "" as the default, which turns a missing or null
                    // value into an empty string.
                    thirdPartLogin(b.getSerializable("openid").toString(), b.getSerializable("token").toString(),
                            b.getString("name", ""), b.getString("icon", ""));
                    break;
                }
                case 3: {
                    dismissDialog();
                    break;
                }

                default:
                    break;


            }

        }
    };

    /**
     * Performs a GET request and builds the body line by line, adding "\n" after each line. If an
     * IOException occurs, it returns whatever was read so far, or "" if nothing was read. The
     * stream and the connection are closed in finally whether or not reading succeeded.
     */
    private String getURLResponse(String urlString) {
        HttpURLConnection conn = null;
        InputStream is = null;
        String resultData = "";
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            is = conn.getInputStream();


            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
            String inputLine = "";
            while ((inputLine = bufferReader.readLine()) != null) {
                resultData += inputLine + "\n";
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultData;


    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

        // Only the user-info action is handled. The token, user id, name and icon are read from
        // the platform's stored data and passed to the handler as message 2.
        if (action == Platform.ACTION_USER_INFOR) {
            String token;
            String openid;
            String name;
            String icon;
            // 获取访问令牌和Open Id等信息
            token = platform.getDb().getToken();
            openid = platform.getDb().getUserId();
            name = platform.getDb().getUserName();
            icon = platform.getDb().getUserIcon();
            Message m = Message.obtain();
            Bundle b = new Bundle();
            b.putSerializable("token", token);
            b.putSerializable("openid", openid);
            b.putSerializable("name", name);
            b.putSerializable("icon", icon);
            m.setData(b);
            m.what = 2;
            handler.sendMessage(m);

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

        // A user-info failure is shown to the user as a toast with the throwable's text. Failures
        // of any other action are only logged.
        if (action == Platform.ACTION_USER_INFOR) {
            showToash("" + throwable);
        } else {
            Log.e("msgg", throwable.toString());
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled user-info request posts message 3 so that the handler closes the wait dialog
        // opened by sqLogin.
        if (action == Platform.ACTION_USER_INFOR) {
            Message m = Message.obtain();
            m.what = 3;
            handler.sendMessage(m);
        }

    }


    /**
     * These PopFragment hooks are empty or return null, because this page keeps no item or saved
     * state of its own.
     */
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
}
