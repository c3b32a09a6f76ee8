/*
 * Shows and edits the signed-in user's profile. It reads the user record from Database, fills the
 * name, phone, email, address and avatar views, and asks the server for the current points each
 * time the view is built and each time the fragment resumes. Clicks on the rows are bound through
 * xUtils and open child fragments with navTo, fetch an invite code, or open the photo popup. A
 * photo picked from the album or taken with the camera comes back through onActivityResult and is
 * uploaded with the user's Guid. The returned HeadPhoto path is written into the user record,
 * which a background thread passes to the handler to store again after a short delay.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.SensorCheck;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.lorvivo.ShangYouCJ.view.GetPhotoPopUpWindows;
import com.jointem.plugin.photo.util.Bimp;
import com.jointem.plugin.photo.util.FileUtils;
import com.jointem.plugin.photo.util.Util;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Data.RegisterUser;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.View.RoundImageView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.CommonFunction;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The title, rightText and rightButton views, navTo, showToash and the dialog helpers used here
 * are not declared in this class, so they come from PopFragment.
 */
public class GeRenZiLiaoFragment extends PopFragment {

    /**
     * Bound with findViewById rather than injection; the upload callbacks and the camera branch
     * draw on it.
     */
    private RoundImageView imageView;
    @ViewInject(R.id.tv_wodejifendata)
    private TextView tv_wodejifendata;

    /**
     * user holds the record read at the start of initList; newUser is the copy read back after the
     * points value is stored.
     */
    private RegisterUser user;
    private RegisterUser newUser;

    /**
     * Takes no arguments and sets no arguments bundle, so all content comes from Database and
     * SharedPreferences.
     */
    public static final GeRenZiLiaoFragment newInstance(){
        GeRenZiLiaoFragment f=new GeRenZiLiaoFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState,R.layout.fragment_gerenziliao);
        // Injection must run before initView, because initList writes to the injected fields
        // tv_wodejifendata, tv_wodedizhidata and rl_shuruyaoqingma, which stay null until then.
        x.view().inject(this, view);///这个必须加 还要xutils 添加lib
        initTheTitleBar(view);

        initView(view);


        return view;
    }

    private TextView yonghuming;
    private TextView shouji;
    private TextView youxiang;
    @ViewInject(R.id.rl_shuruyaoqingma)
    private RelativeLayout rl_shuruyaoqingma;
    /**
     * Binds the three text views and the avatar before calling initList, which writes to all of
     * them.
     */
    private void initView(View view) {
        imageView = (RoundImageView)view.findViewById(R.id.iv_touxiang);
        yonghuming = (TextView)view.findViewById(R.id.tv_yonghuming);
        shouji = (TextView)view.findViewById(R.id.tv_shoujihao);
        youxiang = (TextView)view.findViewById(R.id.tv_youxianghao);
        initList();
    }

    @ViewInject(R.id.tv_wodedizhidata)
    private TextView tv_wodedizhidata;
    /**
     * Starts the points request, then fills everything else straight away from the stored record,
     * so points appear only when the response arrives. Because it runs from both onCreateView and
     * onResume, the first display runs it twice.
     */
    private void initList() {
        user = Database.getUser();
        // Requires a stored user with a Guid value; calling toString on a missing value throws.
        String guid = user.getValue("Guid").toString().trim();
        Map<String, Object> para = new HashMap<>();
        para.put("Guid", guid);
        // A null context is passed here, while the other requests in this class pass the activity.
        AsyHttp http=new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                try {
                    // The trimmed Points value is written into the record, the stored user is
                    // cleared and set again, and the value shown is read back from that new copy.
                    String p = json.getString("Points").trim();
                    user.setValue("Points",p);
                    Database.setUser(null);
                    Database.setUser(user);
                    newUser = Database.getUser();
                    // Concatenating with "" turns a missing value into the text "null", so the
                    // empty check below only matches a truly empty string.
                    String points = newUser.getValue("Points")+"";
                    if(!points.equals("")){
                        tv_wodejifendata.setText(points);
                    }else{
                        tv_wodejifendata.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // Errors from the points request are ignored, and the method returns null.
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {
            }
        });
        http.execute("/User/userInfo.json");

        // Address holds a JSON text whose own "Address" key is shown. A missing value becomes
        // "null", which passes this check; new JSONObject("null") then throws a JSONException,
        // which is caught below.
        if(!(user.getValue("Address")+"").equals("")){
            try {
                JSONObject addressJson = new JSONObject(user.getValue("Address")+"");
                String addr = addressJson.getString("Address").trim();
                tv_wodedizhidata.setText(addr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A stored InviteCode other than the default "0" hides the row for entering an invite
        // code; nothing in this class shows it again.
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String inviteCode = sp.getString("InviteCode", "0");
        if(!inviteCode.equals("0")){
            rl_shuruyaoqingma.setVisibility(View.GONE);
        }

        String username = user.getValue("UserName")+"";
        String phone = user.getValue("Phone")+"";
        String email = user.getValue("Email")+"";
        String photo = user.getValue("HeadPhoto")+"";

        if(!StringUtils.isBlank(username)){
            yonghuming.setText(username);
        }
        if(!StringUtils.isBlank(email)){
            youxiang.setText(email);
        }
        if(!StringUtils.isBlank(phone)){
            shouji.setText(phone);
        }

        // utils is created here and is also used by the upload callbacks, so initList must have
        // run before a photo result arrives.
        utils =new CommonFunctionUtils(getActivity());
        utils.showHeader(imageView, photo, CommonFunction.dp2px(getActivity(),CommonFunction.dp2px(getActivity(),35)));
    }

    /**
     * Hides both right-side controls and sets the title to "个人资料" (personal profile).
     */
    private void initTheTitleBar(View view){
        rightText.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        title.setText("个人资料");
    }


    /**
     * These four PopFragment hooks are left empty or return null.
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

    /**
     * These ids are wired to click by x.view().inject in onCreateView; an id missing from this
     * list never reaches the switch.
     */
    @Event({ R.id.ll_touxiang, R.id.ll_nicheng, R.id.ll_shouji, R.id.ll_youxiang,R.id.ll_mima, R.id.ll_myaddress,
            R.id.ll_mJiFen,R.id.ll_yaoqingma,R.id.rl_shuruyaoqingma})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.ll_touxiang:
                showPhotoPop(v);
                break;
            case R.id.ll_nicheng:
                // The edit screens get whatever text the view shows at the moment, which is empty
                // if the stored value was blank.
                navTo(XiuGaiNiChengFragment.newInstance(yonghuming.getText()
                        .toString()));
                break;
            case R.id.ll_shouji:
                navTo(XiuGaiShouJiFragment.newInstance(shouji.getText()
                        .toString()));
                break;
            case R.id.ll_youxiang:
                navTo(XiuGaiYouXiangFragment.newInstance(youxiang.getText()
                        .toString()));
                break;
            case R.id.ll_mima:
                navTo(XiuGaiMiMaFragment.newInstance());
                break;
            case R.id.ll_myaddress:
                navTo(MyAddressFragment.newInstance());
                break;
            case R.id.ll_mJiFen:
                navTo(MyJiFenFragment.newInstance(""));
                break;
            case R.id.ll_yaoqingma:
                showYaoQingMa();
                break;
            case R.id.rl_shuruyaoqingma:
                navTo(ShuRuYaoQingMaFragment.newInstance());
                break;
        }
    }



    /**
     * 获取邀请码
     */
    @ViewInject(R.id.tv_wodeyaoqingma)
    private TextView tv_wodeyaoqingma;
    /**
     * Checks the network first. On success, the code is shown in a toast and in tv_wodeyaoqingma,
     * but it is not written to SharedPreferences, so it does not affect the row that initList
     * hides.
     */
    private void showYaoQingMa() {
        boolean networkAvailable = SensorCheck.isCheckNetworkAvailable(getActivity());
        if (!networkAvailable) {
            Toast.makeText(getActivity(), "请打开网络再重试！", Toast.LENGTH_SHORT).show();
        } else {
            AsyHttp asyHttp = new AsyHttp(getActivity(), null, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpProgress(int percent) {

                }

                @Override
                public void onAsyHttpSuccess(JSONObject json) {

                    try {
                        String inviteCode = json.getString("InviteCode");
                        showToash(inviteCode);
                        tv_wodeyaoqingma.setText(inviteCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    // Closes any wait dialog and returns false.
                    dismissDialog();
                    return false;
                }
            });
            asyHttp.execute("/InviteCode/create.json");
        }
    }

    private CommonFunctionUtils utils;
    /**
     * tPicPath is set in showPhotoPop and read back when the camera result returns, so it must
     * survive until onActivityResult.
     */
    private String tPicPath;
    private void showPhotoPop(View v) {
        Bimp.max = 1;
        // Appending the millisecond clock gives a new file name for each popup, with no extension.
        tPicPath = Environment.getExternalStorageDirectory() + "/campic"+System.currentTimeMillis();
        Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size image to tPicPath instead of
        // returning a thumbnail.
        openCamera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(tPicPath)));
        // The popup receives this fragment, so both album and camera results come back to this
        // fragment's onActivityResult.
        GetPhotoPopUpWindows pop = new GetPhotoPopUpWindows(this, openCamera);
        pop.show(v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case GetPhotoPopUpWindows.REQUEST_CODE_ALBUM://相册选图
                if (Activity.RESULT_OK == resultCode) {
                    // Uploads only when the shared selection holds more entries than
                    // Bimp.customPicCount, and then sends only the first entry.
                    if(Bimp.tempSelectBitmap.size() > Bimp.customPicCount) {

                        Map<String, Object> fileMap = new HashMap<>();
                        String url = Bimp.tempSelectBitmap.get(0).getImagePath();
                        File file = new File(url);
                        fileMap.put("Photo", file);
                        // Reads the Guid fresh from Database rather than from the user field.
                        String guid = Database.getUser().getValue("Guid").toString().trim();
                        Map<String, Object> param = new HashMap<>();
                        param.put("Guid", guid);
                        AsyHttp http = new AsyHttp(getActivity(), param, fileMap,
                                new AsyHttp.IPostCallback() {

                                    @Override
                                    public void onAsyHttpSuccess(JSONObject json) {
                                        // Shows the returned HeadPhoto and writes it into a
                                        // freshly read record, then clears the stored user until
                                        // the handler puts this record back.
                                        showToash("保存成功");
                                        final RegisterUser user = Database.getUser();
                                        try {
                                            utils.showHeader(imageView,json.getString("HeadPhoto"),CommonFunction.dp2px(getActivity(), 35));
                                            user.setValue("HeadPhoto",json.getString("HeadPhoto"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Database.setUser(null);

                                        // After a 200 ms sleep, the record is sent to the handler
                                        // as message 1. The handler stores it and closes the wait
                                        // dialog on the handler's thread.
                                        new Thread(){
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    Thread.sleep(200);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                Message m= Message.obtain();
                                                Bundle bundle =new Bundle();
                                                bundle.putSerializable("user",user);
                                                m.setData(bundle);
                                                m.what=1;
                                                handler.sendMessage(m);
                                            }
                                        }.start();

                                    }

                                    @Override
                                    public void onAsyHttpProgress(int percent) {
                                        // Each progress callback shows the wait dialog again, and
                                        // the success path or the error path closes it.
                                        showWaitDialog("正在提交", true, null);
                                    }

                                    @Override
                                    public Boolean onAsyHttpErr(JSONObject json) {
                                        dismissDialog();
                                        return null;
                                    }
                                });
                        http.execute("/User/uploadHeadPhoto.json");
                        // The File was already built from the path, so clearing the shared
                        // selection after execute does not affect the upload. It also leaves the
                        // next album pick starting empty.
                        Bimp.tempSelectBitmap.clear();
                    }
                }else if(resultCode==Activity.RESULT_CANCELED){
                    // The toast text "取消" means cancel.
                    ToastUtil.showToast(getActivity(),"取消");
                }
                break;
            case GetPhotoPopUpWindows.REQUEST_CODE_CAMERA://拍照
                if (Activity.RESULT_OK == resultCode) {
                    // The camera image is scaled down and saved under a new timestamped .jpg name,
                    // the raw file is deleted, and the avatar shows the local bitmap before the
                    // upload finishes.
                    Bitmap bitmap = Util.getSmallBitmap(tPicPath);
                    String path = System.currentTimeMillis() + ".jpg";
                    FileUtils.saveBitmap(bitmap, path);
                    FileUtils.delFile(tPicPath);
                    imageView.setImageBitmap(bitmap);

                    Map<String, Object> fileMap = new HashMap<>();
                    // Uploads from FileUtils.SDPATH plus the same name that was given to
                    // saveBitmap.
                    File file = new File(FileUtils.SDPATH + path);
                    fileMap.put("Photo", file);
                    String guid = Database.getUser().getValue("Guid").toString().trim();
                    Map<String,Object> param =new HashMap<>();
                    param.put("Guid",guid);
                    AsyHttp http = new AsyHttp(getActivity(), param, fileMap,
                            new AsyHttp.IPostCallback() {

                                @Override
                                public void onAsyHttpSuccess(JSONObject json) {
                                    // Unlike the album branch, the dialog is closed here as well
                                    // as later in the handler.
                                    dismissDialog();
                                    showToash("修改成功");
                                    final RegisterUser user = Database.getUser();
                                    try {
                                        utils.showHeader(imageView,json.getString("HeadPhoto"),CommonFunction.dp2px(getActivity(), 35));
                                        user.setValue("HeadPhoto",json.getString("HeadPhoto"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Database.setUser(null);
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            Message m= Message.obtain();
                                            Bundle bundle =new Bundle();
                                            bundle.putSerializable("user",user);
                                            m.setData(bundle);
                                            m.what=1;
                                            handler.sendMessage(m);
                                        }
                                    }.start();
                                }

                                @Override
                                public void onAsyHttpProgress(int percent) {
                                    showWaitDialog("正在提交", true, null);
                                }

                                @Override
                                public Boolean onAsyHttpErr(JSONObject json) {
                                    dismissDialog();
                                    return null;
                                }
                            });
                    http.execute("/User/uploadHeadPhoto.json");
                }
                break;
        }
    }

    /**
     * Built with no explicit looper, so it binds to the looper of the thread that creates the
     * fragment. Only message 1 is handled; any other value is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    RegisterUser user = (RegisterUser) msg.getData().getSerializable("user");
                    Database.setUser(user);
                    dismissDialog();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // Hides the keyboard through the youxiang view, then reloads the user so that values
        // changed in child fragments appear on return.
        CommonFunction.popDownKeybBoard(youxiang);
        initList();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
