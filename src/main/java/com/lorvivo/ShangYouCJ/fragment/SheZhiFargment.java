/*
 * Settings screen that loads stored preferences into its checkboxes and a text-size label, writes
 * all of them back whenever one changes, and offers cache clearing and a server version check.
 * onCreateView injects the views, sets the night-mode box and attaches the listeners. It then
 * shows the cache size and version, builds the text-size popup and last applies stored values
 * through getSettingsInfo and setViewSettingShow. Checkbox and seek-bar callbacks update the
 * matching field and then call setSettingsInfo, which persists every setting at once, taking text
 * size from the shared CommonSetting.TextSize. JPush delivery is resumed or stopped to follow the
 * message-reminder state.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.DataCleanManager;
import com.lorvivo.ShangYouCJ.view.SetTextPop;
import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SheZhiFargment extends PopFragment implements AMapLocationListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SetTextPop.GetSeekBar {
    @ViewInject(R.id.cb_xbbtx)
    private CheckBox cb_xbbtx;
    @ViewInject(R.id.tv_cs)
    private TextView tv_cs;
    @ViewInject(R.id.tv_kb)
    private TextView tv_kb;
    @ViewInject(R.id.tv_qchc)
    private TextView tv_qchc;
    @ViewInject(R.id.tv_jcgx)
    private TextView tv_jcgx;
    @ViewInject(R.id.cb_xxtx)
    private CheckBox cb_xxtx;
    @ViewInject(R.id.cb_wtms)
    private CheckBox cb_wtms;
    @ViewInject(R.id.tv_ztdx)
    private LinearLayout llTextSize;
    @ViewInject(R.id.tv_dqbb)
    private TextView tv_dqbb;
    @ViewInject(R.id.cb_theme_mode)
    private CheckBox cb_theme_mode;

    @ViewInject(R.id.cb_wzxx)
    private CheckBox cb_wzxx;
    private SetTextPop pop;
    /**
     * Point size shown in tv_cs: 12, 16, 18, 24 or 30 once a size is applied, and 0 for a new
     * fragment until a size is stored or the seek bar moves.
     */
    private int textSizeValue;
    /**
     * Stored size name; Smallest, Small, Normal, Large and Largest have their own sizes, and any
     * other non-blank name maps to 18.
     */
    private String textSizeSettings;
    private AMapLocation mlocation;
    /**
     * These defaults apply only when the stored value reads as blank; otherwise getSettingsInfo
     * overwrites them.
     */
    private boolean messageReminder = true;
    private boolean emptyImageMode = false;
    private boolean newVersionReminder = true;

    private String string;

    public static final SheZhiFargment newInstance() {
        SheZhiFargment fragment = new SheZhiFargment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_shezhi);
        x.view().inject(this, view);

        // This runs before any listener is attached, so it does not trigger onCheckedChanged or
        // publish ONRECREATE; moved below the listener setup, it would.
        if (CommonFunction.nightModel(getActivity()).getNightModeSwitch()) {
            cb_theme_mode.setChecked(true);
        } else
            cb_theme_mode.setChecked(false);

        tv_qchc.setOnClickListener(this);
        tv_jcgx.setOnClickListener(this);
        // The listeners are in place before getSettingsInfo applies stored values, so a setChecked
        // there that changes a box's state runs onCheckedChanged, which writes every setting back.
        cb_xxtx.setOnCheckedChangeListener(this);
        cb_wtms.setOnCheckedChangeListener(this);
        cb_xbbtx.setOnCheckedChangeListener(this);
        cb_theme_mode.setOnCheckedChangeListener(this);
        initTheTitleBar(view);
        initView();
        //添加文字大小选择器
        initTextSize();
        //初始化设置项

        getSettingsInfo();
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        try {
            // onClick treats the exact text "0KB" as an empty cache, so the clear branch depends
            // on the text set here.
            tv_kb.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //当前版本
        String versionName = CommonFunction.getVersionName(getActivity());
        tv_dqbb.setText("当前版本:  " + versionName);
    }

    private void initTextSize() {
        pop = new SetTextPop(getActivity());
        llTextSize.setClickable(true);
        llTextSize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is created once per view and shown anchored to the tapped row; its
                // seek-bar changes come back through onChange.
                pop.show(v);

            }
        });
        pop.setOnChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qchc:
                // Only the exact label "0KB" counts as empty; any other label opens the
                // confirmation dialog.
                if (!tv_kb.getText().toString().equals("0KB")) {
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("清理缓存后会影响浏览体验,确认继续?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After clearing, initView reads the cache size again so that the
                            // label and the next "0KB" check follow the new state.
                            DataCleanManager.clearAllCache(getActivity());
                            initView();
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    showToash("还很干净哦!");
                }
                break;
            case R.id.tv_jcgx:
                initVersion();
                break;
        }

    }

    private void refreshView() {
        BroadcastCenter.publish(BroadcastCenter.TITLE.ONRECREATE,null);
    }

    /**
     * Registers the device with the server and uses the returned Version to choose between the
     * update prompt and an up-to-date toast.
     */
    private void initVersion() {
        Location location = CommonFunction.getLocation(getActivity());
        final String packageName = getActivity().getPackageName();
        final String version = CommonFunction.getVersionName(getActivity());

        String guid = CommonFunction.getUUID(getActivity());
        String device = CommonFunction.getDeviceVersion();
        String os = Build.VERSION.RELEASE;
        // Coordinates default to 0 when no location is known and are sent as strings, together
        // with the device, package, version and OS release.
        double lat = 0, lng = 0;
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        Map<String, Object> para = new HashMap<>();
        para.put("Latitude", lat + "");
        para.put("Longitude", lng + "");
        para.put("Guid", guid);
        para.put("Device", device);
        para.put("PackageName", packageName);
        para.put("Version", version);
        para.put("Os", os);
        new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                if (getActivity() == null)// 已离开设置页
                    return;
                try {
                    //获取服务端最新版本
                    String ver = json.getString("Version");
                    // Any difference counts as a new version, not only a higher one: a server
                    // "1.2" against a local "1.3" also opens the prompt.
                    if (!ver.equals(version)) {
                        openAlert();
                    } else {
                        showToash("已经是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {

            }
        }).execute("/InstallDevices/register.json");
    }

    private void openAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("发现新版本").setMessage("是否更新?")
                .setNegativeButton(R.string.main_menu_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        showToash("正在更新");
                        dialog.dismiss();

                    }
                }).create();
        alertDialog.show();
    }

    private void getSettingsInfo() {
        //推送设置信息
        if (!StringUtils.isBlank("" + CommonSetting.getSettings(getActivity(), "SettingsMessageReminder", true))) {
            // The value is read a second time and cast, so these keys must hold a Boolean.
            messageReminder = (Boolean) CommonSetting.getSettings(getActivity(), "SettingsMessageReminder", true);
        }

        if (!StringUtils.isBlank("" + CommonSetting.getSettings(getActivity(), "SettingsUseEmptyImageMode", true))) {
            emptyImageMode = (Boolean) CommonSetting.getSettings(getActivity(), "SettingsUseEmptyImageMode", true);
        }

        if (!StringUtils.isBlank("" + CommonSetting.getSettings(getActivity(), "SettingsTextSize", false))) {
            textSizeSettings = "" + CommonSetting.getSettings(getActivity(), "SettingsTextSize", false);
        }
        if (!StringUtils.isBlank("" + CommonSetting.getSettings(getActivity(), "SettingsNewVersionReminder", true))) {
            newVersionReminder = (Boolean) CommonSetting.getSettings(getActivity(), "SettingsNewVersionReminder", true);
        }
        setViewSettingShow();
    }

    private void setViewSettingShow() {
        //推送设置信息
        if (messageReminder) {
            cb_xxtx.setChecked(true);
            // Push state is reapplied here, so opening the page brings JPush in line with the
            // stored flag even if no box changes.
            JPushInterface.resumePush(getActivity());
        } else {
            cb_xxtx.setChecked(false);
            JPushInterface.stopPush(getActivity());
        }
        //无图模式
        if (emptyImageMode) {
            cb_wtms.setChecked(true);
        } else {
            cb_wtms.setChecked(false);
        }
        //新版本提醒
        if (newVersionReminder) {
            cb_xbbtx.setChecked(true);
        } else {
            cb_xbbtx.setChecked(false);
        }
        //设置textSize
        if (!StringUtils.isBlank(textSizeSettings)) {
            //最小
            if (textSizeSettings.equals("Smallest")) {
                textSizeValue = 12;
            } else if (textSizeSettings.equals("Small")) {
                textSizeValue = 16;
            } else if (textSizeSettings.equals("Normal")) {
                textSizeValue = 18;
            } else if (textSizeSettings.equals("Large")) {
                textSizeValue = 24;
            } else if (textSizeSettings.equals("Largest")) {
                textSizeValue = 30;
            } else {
                textSizeValue = 18;
            }
        }
        // The label shows the number, for example "24", not the name.
        tv_cs.setText("" + textSizeValue);
    }

    private void setSettingsInfo() {
        //推送设置信息
        if (messageReminder) {
            // All three flags are written on every call, not just the one that changed.
            CommonSetting.setSettings(getActivity(), "SettingsMessageReminder", true, true);
        } else {
            CommonSetting.setSettings(getActivity(), "SettingsMessageReminder", false, true);
        }
        //无图模式
        if (emptyImageMode) {
            CommonSetting.setSettings(getActivity(), "SettingsUseEmptyImageMode", true, true);
        } else {
            CommonSetting.setSettings(getActivity(), "SettingsUseEmptyImageMode", false, true);
        }
        //新版本提醒
        if (newVersionReminder) {
            CommonSetting.setSettings(getActivity(), "SettingsNewVersionReminder", true, true);
        } else {
            CommonSetting.setSettings(getActivity(), "SettingsNewVersionReminder", false, true);
        }
        //设置textSize
        CommonSetting.setSettings(getActivity(), "SettingsTextSize", CommonSetting.TextSize, false);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unmatched ids still reach setSettingsInfo after the switch, so every callback ends with
        // a full write.
        switch (buttonView.getId()) {
            case R.id.cb_xxtx://消息推送
                messageReminder = isChecked;
                if (isChecked) {
                    JPushInterface.resumePush(getActivity());
                } else {
                    JPushInterface.stopPush(getActivity());
                }
                break;
            case R.id.cb_wtms://无图模式
                emptyImageMode = isChecked;
                break;
            case R.id.cb_theme_mode://夜间模式
                // Night mode is not held in a field here; it is stored through the night-model
                // helper, and refreshView then publishes ONRECREATE with no payload.
                CommonFunction.nightModel(getActivity()).setNightModeSwitch(isChecked);
                refreshView();
                break;
            case R.id.cb_xbbtx://新版本提醒
                newVersionReminder = isChecked;
                break;
            default:
                break;
        }
        setSettingsInfo();
    }


    @Override
    public void onChange(SeekBar seekBar, int progress) {
        // Progress maps to five bands: 20 and below Smallest (12), 21-40 Small (16), 41-60 Normal
        // (18), 61-80 Large (24), 81-100 Largest (30), and anything above 100 becomes Normal.
        // Example: 55 falls in the third band, so the label shows 18 and "Normal" is saved;
        // negative values fall into the first band.
        if (progress <= 20) {
            textSizeValue = 12;
            CommonSetting.TextSize = "Smallest";
            textSizeSettings = "Smallest";
        } else if (progress <= 40 && progress > 20) {
            textSizeValue = 16;
            textSizeSettings = "Small";
            CommonSetting.TextSize = "Small";
        } else if (progress <= 60 && progress > 40) {
            textSizeValue = 18;
            textSizeSettings = "Normal";
            CommonSetting.TextSize = "Normal";
        } else if (progress <= 80 && progress > 60) {
            textSizeValue = 24;
            textSizeSettings = "Large";
            CommonSetting.TextSize = "Large";
        } else if (progress <= 100 && progress > 80) {
            textSizeValue = 30;
            textSizeSettings = "Largest";
            CommonSetting.TextSize = "Largest";
        } else {
            textSizeValue = 18;
            textSizeSettings = "Normal";
            CommonSetting.TextSize = "Normal";
        }
        tv_cs.setText("" + textSizeValue);
        setSettingsInfo();
    }

    private void initTheTitleBar(View view) {
        rightText.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        title.setText("设置");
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
        // newInstance sets no arguments, so nothing is bundled for this fragment.
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Null results are ignored; error code 0 marks success and is the only case that replaces
        // mlocation, otherwise the code and message are shown in a toast.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                mlocation = aMapLocation;
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                aMapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(aMapLocation.getTime());
                df.format(date);//定位时间
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                showToash("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }
        }
    }
}
