/*
 * Sets up the app's main screen. It initialises the view-injection, image-loading, push and
 * sharing libraries, sets the shared HTTP host and cache path, writes default settings on first
 * run, shows the home fragment and then registers the device with the server. The server's reply
 * can raise an update dialog, and confirming it starts the update service. A login-needed
 * broadcast is turned into navigation to a new login fragment. Back presses close the home
 * fragment's open drawer first, and permission results go to a one-shot handler held by the base
 * activity.
 */
package com.lorvivo.ShangYouCJ;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lorvivo.ShangYouCJ.fragment.HomesFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.service.UpdateService;
import com.lorvivo.ShangYouCJ.utils.PermissionsChecker;
import com.fenrivia.yhlib.BaseActivity;
import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    private static final int REQUEST_CODE = 0;
    private PermissionsChecker mPermissionsChecker;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static boolean isForeground = false;
    /**
     * Filled in onCreate right after the push library is initialised, because the registration id
     * is read only after that init call.
     */
    public static String REGISTER_ID;
    private HomesFragment homesFragment;
    /**
     * Static application context assigned in initData; uploadMobileInfos and its success callback
     * read it, so initData must assign it before it makes the registration call.
     */
    public static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The xUtils extension has to be initialised before x.view().inject below, and the image
        // loader before initData shows the home fragment.
        x.Ext.init(getApplication());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        x.view().inject(this);
        JPushInterface.init(this);
        REGISTER_ID = JPushInterface.getRegistrationID(getApplicationContext());
        initData();

    }

    private void initData() {
        // The host comes from the newsportal.host system property and falls back to the built-in
        // default when that property is not set.
        AsyHttp.Host = System.getProperty("newsportal.host", "http://app.newsportal.example:81");
        // The cache directory path gets a trailing slash, so a file name can be appended straight
        // onto it.
        AsyHttp.cachePath = getCacheDir().getAbsolutePath() + "/";
        context = getApplicationContext();
        mPermissionsChecker = new PermissionsChecker(this);
        ShareSDK.initSDK(context);

        // Every NEEDLOGIN broadcast is answered with a NAVIGATETOPAGE broadcast that carries a
        // freshly built login fragment, so each publish navigates to a new instance.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.NEEDLOGIN, new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            }
        });

        // The flag defaults to true when nothing is stored, so this block runs while the stored
        // value reads true. It writes false at the end, which skips the block on later starts.
        Boolean IsFirstTime = (Boolean) CommonSetting.getSettings(this, "IsFirstTime", true);
        if (IsFirstTime) {
            // 以下第一次记住缺省值
            CommonSetting.setSettings(this,
                    "SettingsMessageReminder", true, true);
            CommonSetting.setSettings(this, "SettingsTextSize",
                    "Normal", false);
            CommonSetting.setSettings(this,
                    "SettingsUseEmptyImageMode", true, false);
            CommonSetting.setSettings(this,
                    "SettingsNewVersionReminder", true, true);

            // 完成第一次运行的处理
            CommonSetting.setSettings(this, "IsFirstTime", false, true);
        }

        // Kept in a field because onKeyDown queries its drawer; it is created here during
        // onCreate, so the field is set before any key event arrives.
        homesFragment = new HomesFragment();
        NavFragment(homesFragment);
        // Registration runs last, after context has been assigned above.
        uploadMobileInfos();
    }

    private void uploadMobileInfos() {
        String packageName = getPackageName();
        // Declared final because the success callback compares the server's Version against it.
        final String Version = CommonFunction.getVersionName(context);
        String Guid = CommonFunction.getUUID(context);
        String Device = CommonFunction.getDeviceVersion();
        String Os = Build.VERSION.RELEASE;

        // Both coordinates stay zero, so each is sent as the string "0.0" (0.0 + "").
        double Latitude = 0, Longitude = 0;
        Map<String, Object> para = new HashMap();
        para.put("Latitude", Latitude + "");
        para.put("Longitude", Longitude + "");
        para.put("Guid", Guid);
        para.put("Device", Device);
        para.put("PackageName", packageName);
        para.put("Version", Version);
        para.put("Os", "Android");

        new AsyHttp(context, para,
                new AsyHttp.IPostCallback() {
                    @Override
                    public void onAsyHttpProgress(int progress) {
                    }

                    // The dialog shows whenever the server version differs from the local
                    // versionName in any way, not only when it is newer, unless the new-version
                    // reminder is switched off in settings.
                    @Override
                    public void onAsyHttpSuccess(JSONObject json) {
                        try {
                            // getString throws JSONException when the reply has no Version key;
                            // the catch below only prints it, so no dialog appears.
                            String ver = json.getString("Version");
                            if (!ver.equals(Version)
                                    && (Boolean) CommonSetting.getSettings(context, "SettingsNewVersionReminder", true)) {
                                openAlert("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject json) {
                        return null;
                    }
                }).execute("/InstallDevices/register.json");

    }


    /**
     * Builds a two-button dialog: cancel only dismisses it, while confirm dismisses it and starts
     * UpdateService with the given url under the "url" extra.
     */
    private void openAlert(final String url) {
        new AlertDialog.Builder(this).setTitle(
                "发现新版本").setMessage(
                "是否更新?").setNegativeButton(
                R.string.main_menu_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(
                R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                        Intent intent = new Intent(MainActivity.this, UpdateService.class);
                        intent.putExtra("url", url);
                        startService(intent);

                    }
                }).create().show();
    }

    @Override
    public void passLogin() {
        super.passLogin();
    }

    @Override
    public void startlogin() {
        super.startlogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards the result to the handler the base activity stored for the pending request, if
        // there is one.
        if (onRequestPermissionsResultForAppCompatActivity != null)
            onRequestPermissionsResultForAppCompatActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Cleared after one use, so each stored handler receives at most one result.
        onRequestPermissionsResultForAppCompatActivity = null;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static String[] PERMISSIONS = {};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts; auto-repeat events (repeat count above zero) go
        // straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back closes the open drawer instead of leaving the activity
            if (homesFragment.getDrawer() != null) {
                if(homesFragment.getDrawerStatus()) {
                    homesFragment.getDrawer().closeDrawer(Gravity.LEFT);
                    return true;
                }
            }
        }
        // With no drawer, or with a closed drawer, back keeps its default behaviour.
        return super.onKeyDown(keyCode, event);
    }

}
