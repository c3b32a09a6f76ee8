/*
 * Changes the phone number bound to the account, in steps that must happen in order. Each edit of
 * the number field is checked with Utils.isPhone, and a valid number is sent to
 * /User/isUnique.json. Only an empty "list" makes the code button red, clickable and wired to
 * request an SMS code and start the 60-second TimeCount, which locks the field. The save text then
 * posts Phone, Guid and ValideCode to /User/editPhone.json. On success it notifies the
 * OnResultListener with true, updates the cached RegisterUser's Phone and hands the user back
 * through the handler, as the rename screen does, before leaving.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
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

public class XiuGaiShouJiFragment extends PopFragment implements TextWatcher {

    @ViewInject(R.id.et_xinyouxiangshooujihao)
    private ClearableEditText xinshouji;
    /**
     * Created in onCreateView; the code button's click handler starts it, onDestroyView stops it.
     */
    private TimeCount time;

    @ViewInject(R.id.btn_huoquyanzhengma)
    private Button button;
    @ViewInject(R.id.et_yanzhengma)
    private ClearableEditText yanzhengma;
    private OnResultListener onResultListener;
    /**
     * Number passed in through newInstance or restored from saved state; it pre-fills the field
     * and is what saveBundleState writes out.
     */
    private String old;


    /**
     * The value is stored under the class's fully qualified name; a null value leaves no
     * arguments, so onCreate falls back to saved state.
     */
    public static final XiuGaiShouJiFragment newInstance(String value) {
        XiuGaiShouJiFragment f = new XiuGaiShouJiFragment();
        if (value != null) {
            Bundle bundle = new Bundle();
            bundle.putString(f.getClass().getName(), value);
            f.setArguments(bundle);
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments win over saved state; with neither, old stays null.
            old = getArguments().getString(getClass().getName());
        } else if (savedInstanceState != null) {
            old = savedInstanceState.getString(getClass().getName());
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_xiugaishoujiyouxiang);
        x.view().inject(this, view);
        initTheTitleBar(view);
        // The watcher is registered before the prefill, so setting old fires onTextChanged. If the
        // old number passes Utils.isPhone, that sends an uniqueness request at once.
        xinshouji.addTextChangedListener(this);
        xinshouji.setHint("请输入要绑定的手机号");
        xinshouji.setText(old);
        // 60000 ms in total with one tick every 1000 ms; built once per view and started from the
        // code button.
        time = new TimeCount(60000, 1000);
        //显示软键盘
        CommonFunction.popUpKeyBorad(xinshouji);

        return view;
    }

    private void getVerify() {
        // userInput holds the trimmed phone number, which is sent as "UserInput" to request a
        // code.
        final String userInput = xinshouji.getText().toString().trim();
        Map<String, Object> para = new HashMap<>();
        para.put("UserInput", userInput);
        // Passes null where the other requests here pass getActivity(). Success only confirms the
        // number the code went to. A failure shows the server's "msg", or the network hint if the
        // error body has no "msg".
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
            public void onAsyHttpProgress(int per) {
                showWaitDialog("Loading...", true, null);
            }
        }).execute("/Verification/addVerificationCode.json");
    }

    private void initTheTitleBar(View view) {

        title.setText("修改绑定手机");
        rightText.setText("保存");
        rightButton.setVisibility(View.GONE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guid comes from the cached user and verify is trimmed, while phone is taken as
                // typed. All three must be non-empty per StringUtils.isEmpty, or only the
                // "incomplete" toast appears.
                String guid = Database.getUser().getValue("Guid").toString().trim();
                final String phone = xinshouji.getText().toString();
                String verify = yanzhengma.getText().toString().trim();
                if (!StringUtils.isEmpty(guid) && !StringUtils.isEmpty(phone) && !StringUtils.isEmpty(verify)) {
                    Map<String, Object> param = new HashMap<>();

                    param.put("Phone", phone);
                    param.put("Guid", guid);
                    param.put("ValideCode", verify);
                    new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
                        @Override
                        public void onAsyHttpSuccess(JSONObject json) {

                            // The listener hears true before the cached user changes. Database is
                            // then emptied, and a worker thread waits 200 ms before giving the
                            // updated user to the handler.
                            showToash("保存成功");
                            if (onResultListener != null) {
                                onResultListener.onResult(true);
                            }

                            final RegisterUser user = Database.getUser();
                            user.setValue("Phone", phone);
                            Database.setUser(null);
                            new Thread() {
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message message = Message.obtain();
                                    Bundle data = new Bundle();
                                    data.putSerializable("user", user);
                                    message.setData(data);
                                    message.what = 1;

                                    handler.sendMessage(message);
                                }
                            }.start();
                        }

                        @Override
                        public Boolean onAsyHttpErr(JSONObject json) {
                            // Only the dialog is closed; goBack is not called, so the screen stays
                            // open.
                            dismissDialog();
                            return null;
                        }

                        @Override
                        public void onAsyHttpProgress(int per) {
                            showWaitDialog("正在提交", true, null);
                        }
                    }).execute("/User/editPhone.json");
                } else {
                    showToash("信息输入不完整");
                }

            }
        });
    }


    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that built the
     * fragment. Code 1 puts the updated user back into Database, closes the wait dialog and leaves
     * the screen.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    RegisterUser user = (RegisterUser) data.getSerializable("user");
                    Database.setUser(user);
                    dismissDialog();
                    goBack();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected Bundle saveBundleState() {
        // Saves only the starting number, under the key onCreate reads from savedInstanceState.
        Bundle bundle = new Bundle();
        bundle.putString(getClass().getName(), old);
        return bundle;
    }

    @Override
    protected String saveBundleName() {
        return getClass().getName();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so each change that leaves a string accepted by Utils.isPhone sends
        // its own uniqueness request. An invalid string only greys and disables the button and
        // leaves any earlier click listener in place.
        String text = xinshouji.getText().toString().trim();
        boolean isPhone = Utils.isPhone(text);
        if (isPhone == false) {
            button.setClickable(false);
            button.setTextColor(getResources().getColor(R.color.gray));
        } else {

            doYanZheng();
        }
    }

    /**
     * The number is queried under the "UserName" key, against the same endpoint the rename screen
     * uses. With no network, a toast appears and the button is left as it was.
     */
    private void doYanZheng() {
        final String phone = xinshouji.getText().toString().trim();


        Map<String, Object> param = new HashMap<>();

        param.put("UserName", phone);
        if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
            showToash("请打开网络再重试！");
        } else {

            new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpProgress(int per) {
                    showWaitDialog("Loading...", true, null);
                }

                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    dismissDialog();
                    try {
                        // getString renders an empty "list" array as "[]", meaning no account
                        // holds the number. The button then turns red, and each click requests a
                        // code and starts the countdown. Any other content greys it out, and a
                        // missing key is only logged.
                        if (json.getString("list").equals("[]")) {
                            button.setTextColor(getResources().getColor(R.color.red));
                            button.setClickable(true);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getVerify();
                                    time.start();
                                }
                            });
                        } else {
                            button.setTextColor(getResources().getColor(R.color.gray));
                            button.setClickable(false);
                            showToash("该手机已注册,请重新输入");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    dismissDialog();
                    // optString falls back to the network hint when the error body has no "msg";
                    // the button is left unchanged.
                    showToash(json.optString("msg", "访问失败，请检查网络!"));
                    return false;
                }
            }).execute("/User/isUnique.json");
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Takes the total duration and the tick interval, both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Once the countdown ends, the number can be edited again and the button is red and
            // clickable. Its click listener is still the one doYanZheng set, so another click
            // requests a new code.
            xinshouji.setFocusable(true);
            xinshouji.setFocusableInTouchMode(true);
            button.setText("获取验证码");
            button.setTextColor(button.getResources().getColor(R.color.red));
            button.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // While counting, the number field cannot take focus, so the number the code was sent
            // to stays fixed. The label shows whole seconds by integer division, so 59999 ms left
            // shows "59秒后再试".
            xinshouji.setFocusable(false);
            xinshouji.setFocusableInTouchMode(false);
            button.setClickable(false);
            button.setTextColor(button.getResources().getColor(R.color.gray));
            button.setText(millisUntilFinished / 1000 + "秒后再试");

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from touching the button and field once the view is
        // gone; time was set in onCreateView.
        time.cancel();
    }

    /**
     * The listener is called only with true, right after /User/editPhone.json succeeds.
     */
    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
