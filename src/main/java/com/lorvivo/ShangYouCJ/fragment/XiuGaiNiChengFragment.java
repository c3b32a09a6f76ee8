/*
 * Lets the user rename their account. The current name comes in through the fragment arguments or
 * saved state, keyed by the class name, and pre-fills a clearable field; a label with a red number
 * tracks how many of MAX_LENGTH characters remain. The title bar's save text checks the trimmed
 * name and asks /User/isUnique.json whether it is taken. Only an empty "list" calls save(), which
 * posts /User/editUserName.json. On success the cached RegisterUser gets the new UserName and
 * Database is set to null. A worker thread then hands the user back through the handler after 200
 * ms; the handler restores it, closes the wait dialog and leaves the screen.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
import com.lorvivo.ShangYouCJ.utils.SensorCheck;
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

public class XiuGaiNiChengFragment extends PopFragment implements TextWatcher {
    @ViewInject(R.id.tvNameRest)
    private TextView tvNameRest;
    @ViewInject(R.id.et_xinnicheng)
    private ClearableEditText et_xinnicheng;
    private OnResultListener onResultListener;
    /**
     * The save click checks against this field, but its toast repeats the limit as the text 10.
     */
    private int MAX_LENGTH = 10;
    /**
     * Characters still allowed, recomputed on each edit as MAX_LENGTH minus the field's length, so
     * 7 typed characters give 10 - 7 = 3.
     */
    private int Rest_Length = MAX_LENGTH;
    /**
     * Name shown when the screen opens; filled in onCreate and written out again by
     * saveBundleState so it survives recreation.
     */
    private String old;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before the edit is applied, so it redraws the label with the count from the
        // previous change.
        tvNameRest.setText(Html.fromHtml("您还可以输入:" + "<font color=\"red\">" + Rest_Length + "</font>/" + MAX_LENGTH + "字"));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        if (Rest_Length >= 0) {
            Rest_Length = MAX_LENGTH - et_xinnicheng.getText().length();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Redraws the label with the count just computed in onTextChanged; Html.fromHtml renders
        // the font tag that makes the number red.
        tvNameRest.setText(Html.fromHtml("您还可以输入:" + "<font color=\"red\">" + Rest_Length + "</font>/" + MAX_LENGTH + "字"));
    }

    /**
     * The value is stored under the class's fully qualified name, the same key onCreate and
     * saveBundleState use; a null value leaves no arguments, so onCreate falls back to saved
     * state.
     */
    public static final XiuGaiNiChengFragment newInstance(String value) {
        XiuGaiNiChengFragment f = new XiuGaiNiChengFragment();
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

        // Arguments take priority over saved state; with neither, old stays null and the field
        // starts empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            old = getArguments().getString(getClass().getName());
        } else if (savedInstanceState != null) {
            old = savedInstanceState.getString(getClass().getName());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_xiugainicheng);
        // Binds the @ViewInject fields, which are null until this runs, so it must come before any
        // use of tvNameRest or et_xinnicheng.
        x.view().inject(this, view);
        initTheTitleBar();
        // The name is set before this fragment is registered as the watcher, so the prefill fires
        // no TextWatcher callbacks.
        et_xinnicheng.setText(old);
        et_xinnicheng.addTextChangedListener(this);
        tvNameRest.setText(Html.fromHtml("您还可以输入:" + "<font color=\"red\">" + Rest_Length + "</font>/" + MAX_LENGTH + "字"));
        CommonFunction.popUpKeyBorad(et_xinnicheng);
        return view;
    }

    /**
     * title, rightText and rightButton are inherited from PopFragment; the plain text "保存"
     * replaces the right button and carries the save click.
     */
    private void initTheTitleBar() {
        title.setText("修改用户名");
        rightText.setText("保存");
        rightButton.setVisibility(View.GONE);
        rightText.setClickable(true);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: blank after trimming, longer than MAX_LENGTH, then no
                // network; each failure shows its own toast and stops, so only a 1 to 10 character
                // name reaches the server.
                final String name = et_xinnicheng.getText().toString().trim();
                if (!name.equals("")) {
                    if (name.length() <= MAX_LENGTH) {
                        Map<String, Object> param = new HashMap<>();

                        param.put("UserName", name);
                        //判断网络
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
                                        // getString renders an empty JSON array as "[]", read here
                                        // as no account holding the name; any other content blocks
                                        // the rename. A missing "list" key throws and is only
                                        // logged, so nothing is saved.
                                        if (json.getString("list").equals("[]")) {
                                            save();
                                        } else {
                                            showToash("该用户名已存在,请重新输入");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public Boolean onAsyHttpErr(JSONObject json) {
                                    return false;
                                }
                            }).execute("/User/isUnique.json");
                        }
                    } else {
                        showToash("用户名不能超过10位");
                    }
                } else {
                    showToash("用户名不可为空");
                }

            }
        });
    }

    //保存数据
    private void save() {

        String guid = Database.getUser().getValue("Guid").toString().trim();
        // Read again from the field without trimming, while the uniqueness check above used the
        // trimmed form.
        final String name = et_xinnicheng.getText().toString();
        if (!name.equals("")) {

            Map<String, Object> param = new HashMap<>();

            param.put("UserName", name);
            param.put("Guid", guid);

            new AsyHttp(getActivity(), param, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {

                    showToash("保存成功");

                    // The updated user is kept in a local and Database is emptied. A worker thread
                    // waits 200 ms and then gives the user to the handler, which puts it back.
                    final RegisterUser user = Database.getUser();
                    user.setValue("UserName", name);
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
                    // Only the dialog is closed; goBack is not called, so the screen stays open.
                    dismissDialog();
                    return null;
                }

                @Override
                public void onAsyHttpProgress(int per) {
                    showWaitDialog("正在提交", true, null);
                }
            }).execute("/User/editUserName.json");

        } else {
            showToash("用户名不可为空");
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
     * Created without a Looper argument, so it delivers on the looper of the thread that built the
     * fragment. Message 1 carries the renamed user under "user", restores it in Database, closes
     * the wait dialog opened by save() and returns to the previous screen; other codes are
     * ignored.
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
        // Only the original name is kept, under the same key onCreate reads from
        // savedInstanceState; text typed since then is not saved here.
        Bundle bundle = new Bundle();
        bundle.putString(getClass().getName(), old);
        return bundle;
    }

    /**
     * Returns the class name, matching the key used inside saveBundleState.
     */
    @Override
    protected String saveBundleName() {
        return getClass().getName();
    }


    public void setOnResultListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }
}
