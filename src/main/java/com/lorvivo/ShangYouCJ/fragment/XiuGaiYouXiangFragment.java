/*
 * Lets the user rebind their email address. The field starts filled with the address passed to
 * newInstance, and each edit re-checks the text: a valid email is sent to the server's isUnique
 * check, and the code button is enabled only when the returned list is empty. Pressing the button
 * requests a code and starts a 60-second countdown that locks both the field and the button. "保存"
 * posts the Email, the stored user's Guid and the code. On success, the stored user is cleared and
 * put back about 200 ms later with the new Email, and then the fragment goes back.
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

public class XiuGaiYouXiangFragment extends PopFragment implements TextWatcher {

    @ViewInject(R.id.et_yanzhengma)
    private ClearableEditText yanzhengma;

    @ViewInject(R.id.et_xinyouxiangshooujihao)
    private ClearableEditText youxianghao;

    @ViewInject(R.id.btn_huoquyanzhengma)
    private Button button;

    /**
     * Address supplied by the caller. It pre-fills the input and is written back to saved state
     * under the class-name key.
     */
    private String old;

    /**
     * Created in onCreateView, started on every code-button press, and cancelled in onDestroyView.
     */
    private TimeCount time;

    /**
     * The class name is the bundle key, so onCreate and saveBundleState read and write the same
     * entry.
     */
    public static final XiuGaiYouXiangFragment newInstance(String old) {
        XiuGaiYouXiangFragment fragment = new XiuGaiYouXiangFragment();
        Bundle b = new Bundle();
        b.putString(fragment.getClass().getName(), old);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments take precedence, and savedInstanceState is read only when the fragment has no
        // arguments.
        Bundle b = getArguments();
        if (b != null) {// 从跳转正常跳转
            old = getArguments().getString(getClass().getName());
        } else if (savedInstanceState != null) {// 通过系统加载
            old = savedInstanceState.getString(getClass().getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_xiugaishoujiyouxiang);

        x.view().inject(this, view);

        // 标题栏初始化
        initTheTitleBar(view);

        // 倒计时初始化
        time = new TimeCount(60000, 1000);

        // 设置邮箱号显示
        youxianghao.setHint("请输入要绑定的邮箱号");
        youxianghao.setText(old);
        // The listener is added after setText, so the pre-filled address does not trigger a server
        // check until the user edits the field.
        youxianghao.addTextChangedListener(this);

        CommonFunction.popUpKeyBorad(youxianghao);

        return view;
    }

    // 获取验证码
    private void getVerify() {
        // userInput holds the typed email address, sent as UserInput.
        final String userInput = youxianghao.getText().toString().trim();
        // Sends the trimmed address as UserInput to the code endpoint.
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("UserInput", userInput);
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                dismissDialog();
                showToash("验证码已经发送至" + userInput);
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // Shows the server's "msg" on error, or the network message when the JSON has no
                // "msg".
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
            public void onAsyHttpProgress(int progress) {
                // The wait dialog appears on progress, and each result callback dismisses it.
                showWaitDialog("Loading...", true, null);
            }
        }).execute("/Verification/addVerificationCode.json");
    }

    //标题栏的初始化
    private void initTheTitleBar(View view) {
        title.setText("修改绑定邮箱");
        rightText.setText("保存");
        rightButton.setVisibility(View.GONE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed before the emptiness check, so whitespace-only
                // input counts as missing.
                String guid = Database.getUser().getValue("Guid").toString().trim();
                final String email = youxianghao.getText().toString().trim();
                String strVerify = yanzhengma.getText().toString().trim();
                if (StringUtils.isEmpty(guid) || StringUtils.isEmpty(email) || StringUtils.isEmpty(strVerify)) {
                    showToash("信息输入不完整");
                } else {
                    // Server field names are Email, Guid and ValideCode.
                    Map<String, Object> param = new HashMap<>();
                    param.put("Email", email);
                    param.put("Guid", guid);
                    param.put("ValideCode", strVerify);
                    new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
                        @Override
                        public void onAsyHttpSuccess(JSONObject json) {
                            showToash("保存成功");
                            // 跳转到上一页面
                            RegisterUser user = Database.getUser();
                            user.setValue("Email", email);
                            Database.setUser(null);

                            // Waits 200 ms off the calling thread, then sends what=1 with the user
                            // in its data bundle; if interrupted, it logs and sends at once.
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Message message = Message.obtain();
                                    Bundle b = new Bundle();
                                    b.putSerializable("user", user);
                                    message.setData(b);
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }.start();
                        }

                        @Override
                        public Boolean onAsyHttpErr(JSONObject json) {
                            // Only the dialog is dismissed on failure, so the user stays on this
                            // screen with no message.
                            dismissDialog();
                            return null;
                        }

                        @Override
                        public void onAsyHttpProgress(int progress) {
                            showWaitDialog("正在提交", true, null);
                        }
                    }).execute("/User/editEmail.json");
                }
            }
        });
    }

    /**
     * Only what=1 is handled. It stores the updated user, closes the dialog and returns to the
     * previous page, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    final RegisterUser user = (RegisterUser) msg.getData().getSerializable("user");
                    Database.setUser(user);
                    dismissDialog();
                    goBack();
                    break;
            }
        }
    };


    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        // Saves old under the key that onCreate reads back when there are no arguments.
        Bundle b = new Bundle();
        b.putString(getClass().getName(), old);
        return b;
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
        // 判断输入框是否是邮箱号及获取验证码功能
        String text = youxianghao.getText().toString().trim();
        boolean isEmail = Utils.isEmail(text);
        if (!isEmail) {
            // A non-email greys out the button and makes it unclickable, but it leaves any earlier
            // click listener attached.
            button.setClickable(false);
            button.setTextColor(getResources().getColor(R.color.gray));
        } else {// 输入框是邮箱号,先要判断是否已经注册
            doYanZheng();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Asks the server whether the typed text is already in use as a user name, and sets the code
     * button to match the answer.
     */
    private void doYanZheng() {// 对邮箱有效性进行判断并且是否注册,是否可以获取验证码
        // 输入框的数据进行初始化处理
        final String userName = youxianghao.getText().toString().trim();


        Map<String, Object> param = new HashMap<String, Object>();
        param.put("UserName", userName);

        // With no network it only shows a toast, and the button keeps its previous state.
        if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
            showToash("请打开网络再重试！");
        } else {
            new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {

                @Override
                public void onAsyHttpProgress(int progress) {
                    showWaitDialog("Loading...", true, null);
                }


                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    dismissDialog();
                    try {
                        // The raw value of "list" is compared as text, so only an empty array "[]"
                        // counts as unregistered; any entry means the address is taken.
                        if (json.getString("list").equals("[]")) { // 未注册
                            // 验证码获取按钮初始化
                            button.setTextColor(getResources().getColor(R.color.red));
                            button.setClickable(true);
                            // Each click sends a code request and restarts the 60-second
                            // countdown.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getVerify();
                                    time.start();
                                }
                            });
                        } else { // 已注册
                            button.setTextColor(getResources().getColor(R.color.gray));
                            button.setClickable(false);
                            showToash("该邮箱已注册,请重新输入");
                        }
                    } catch (JSONException e) {
                        // If "list" is missing, the exception is only printed and the button is
                        // left as it was.
                        e.printStackTrace();
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    dismissDialog();
                    // optString falls back to the network message when the error JSON has no
                    // "msg".
                    showToash(json.optString("msg", "访问失败，请检查网络!"));
                    return false;
                }
            }).execute("/User/isUnique.json");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so onTick and onFinish no longer touch widgets of the destroyed
        // view.
        time.cancel();
    }

    //计时器实现倒计时
    class TimeCount extends CountDownTimer {
        /**
         * Here it is built with 60000 ms in total and a 1000 ms step.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Unlocks the address field and restores the red, clickable "获取验证码" button.
            youxianghao.setFocusable(true);
            youxianghao.setFocusableInTouchMode(true);
            button.setText("获取验证码");
            button.setTextColor(button.getResources().getColor(R.color.red));
            button.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // On every tick the field and the button stay locked, so the address cannot be changed
            // while a code is pending.
            youxianghao.setFocusable(false);
            youxianghao.setFocusableInTouchMode(false);
            button.setClickable(false);
            button.setTextColor(button.getResources().getColor(R.color.gray));
            // Integer division truncates: a millisUntilFinished of 45900 shows "45秒后再试".
            button.setText(millisUntilFinished / 1000 + "秒后再试");
        }
    }
}
