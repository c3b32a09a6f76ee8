/*
 * Shared helpers tied to one Context that post comments, toggle praise and collect state, load
 * post images and avatars, show a wait dialog and open a share sheet. Network actions go through
 * AsyHttp with a callback. On success, the callback updates the views passed in and writes the new
 * state into the BaseDataModel, then calls notifyChanged or publishes a broadcast so other screens
 * can refresh. The image methods first turn a model's photo data into a list of PhotosEntity, then
 * pick the multi-image or single-image loader by how many views were given. The dialog field is
 * shared by showWaitDialog and dismissDialog, and a new wait dialog is not created while the
 * tracked one is still showing.
 */
package com.lorvivo.ShangYouCJ.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.PhotosEntity;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.view.ShowSharePop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Util.DialogMaker;
import com.fenrivia.yhlib.Util.ScreenUtil;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;
import com.jointem.plugin.photo.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Each instance holds one Context, used for toasts, resources, network checks and dialogs; share
 * additionally casts it to Activity.
 */
public class CommonFunctionUtils {

    private Context context;
    /**
     * Mode values for the single-image methods. showSingleImageNoSize uses a 150x100 decode hint
     * for IMAGE_SINGLE_AND_BESIDES_WITH_TEXT and 200x140 for any other mode.
     * showSingleImageWithSize uses 100x90 dp for the first mode, or screen width minus 20 dp by 90
     * dp otherwise.
     */
    public static final int IMAGE_SINGLE_AND_BESIDES_WITH_TEXT = 0x2333;
    public static final int IMAGE_SINGLE_AND_WHOLE_SCREEN_WIDTH = 0x2334;
    /**
     * The wait dialog last created by showWaitDialog, which dismissDialog closes. It is protected,
     * so subclasses work with the same dialog.
     */
    protected Dialog dialog;

    public CommonFunctionUtils(Context context) {
        this.context = context;
    }

    /**
     * 发表评论
     *
     * @param para     post 参数
     * @param et       输入的评论框
     * @param url      指接口网址
     * @param listener 评论之后的回调
     */
    public void sendComments(Map<String, Object> para, final EditText et, String url, final ActionCompeleteListener listener) {
        // A null para sends no request, and the listener is never called.
        if (para != null) {
            // On success, the callback clears the input, closes the wait dialog, hides the
            // keyboard, then reports true. On error, it only closes the dialog, so the listener
            // hears nothing on failure.
            new AsyHttp(context, para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject jData) {
                    ToastUtil.showToast(context, "评论成功");
                    et.setText("");
                    dismissDialog();
                    CommonFunction.popDownKeybBoard(et);
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject jError) {
                    dismissDialog();
                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {
                    // Progress may be reported more than once. showWaitDialog only creates a
                    // dialog when none is showing, so repeated reports do not stack dialogs.
                    showWaitDialog("正在提交...", true, null);
                }
            }).execute(url);
        }
    }

    /**
     * 点赞功能
     *
     * @param dataModel 点赞对应的model
     * @param cb        点赞的开关
     * @param tvCount   点赞的数量，为null时只更新开关状态并刷新列表
     */
    public void praised(final BaseDataModel dataModel, final CheckBox cb, final TextView tvCount, Map<String, Object> params, String url) {
        // A null checkbox makes the whole call a no-op.
        if (cb != null) {
            // With no logged-in user, the box is unchecked again, a toast is shown and no request
            // is sent.
            if (Database.getUser() == null) {
                cb.setChecked(false);
                ToastUtil.showToast(context, context.getString(R.string.do_after_login));
            } else {
                // With a count view, the response updates the text, color, box and model. Without
                // one, only the box follows the server and a REFRESHLIST broadcast asks lists to
                // reload.
                if (tvCount != null) {
                    new AsyHttp(context, params, new AsyHttp.IPostCallback() {
                        @Override
                        public void onAsyHttpSuccess(JSONObject jData) {
                            // The old count is read from the model before the response is
                            // applied, since the view may show "99+". An empty view counts as 0.
                            int oldCount = 0;
                            if (tvCount != null && !("" + tvCount.getText()).equals("")) {
                                oldCount = Integer.parseInt("" + dataModel.getValue("PraiseCount"));
                            }
                            // A missing or non-boolean Praised value throws JSONException, which
                            // is swallowed, so the views and model stay as they were.
                            try {
                                // A response without PraiseCount changes nothing in this branch.
                                if (jData.has("PraiseCount")) {
                                    int count = 0;
                                    if (jData.getBoolean("Praised")) {
                                        // When praised, the server count is used as is. For
                                        // example, 123 shows "99+" on screen while the model keeps
                                        // 123.
                                        count = jData.getInt("PraiseCount");
                                        if (count < 100) {
                                            tvCount.setText("" + count);
                                        } else {
                                            tvCount.setText("99+");
                                        }
                                        tvCount.setTextColor(context.getResources().getColor(R.color.red_weibo));
                                        cb.setChecked(true);
                                        dataModel.setValue("Praised", true);
                                        dataModel.setValue("PraiseCount", count);
                                    } else {
                                        // Un-praising does not use the server's PraiseCount. It
                                        // takes the model's count minus one. For example, 5
                                        // becomes 4. A count of 0 gives -1: the text shows "0",
                                        // but the model stores -1.
                                        count = oldCount - 1;
                                        if (count >= 0) {
                                            tvCount.setText("" + count);
                                        } else {
                                            tvCount.setText("0");
                                        }
                                        tvCount.setTextColor(context.getResources().getColor(
                                                R.color.gray_text));
                                        cb.setChecked(false);
                                        dataModel.setValue("Praised", false);
                                        dataModel.setValue("PraiseCount", count);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public Boolean onAsyHttpErr(JSONObject jError) {
                            return null;
                        }

                        @Override
                        public void onAsyHttpProgress(int percent) {

                        }
                    }).execute(url);
                } else {
                    new AsyHttp(context, params, new AsyHttp.IPostCallback() {
                        @Override
                        public void onAsyHttpSuccess(JSONObject jData) {
                            try {
                                // Praised alone decides the box state. A missing key throws before
                                // the broadcast, so no refresh is sent in that case.
                                if (jData.getBoolean("Praised")) {
                                    cb.setChecked(true);

                                } else {
                                    cb.setChecked(false);
                                }
                                // Sent on every successful response, praised or not, with a null
                                // payload.
                                BroadcastCenter.publish(BroadcastCenter.TITLE.REFRESHLIST, null);
                            } catch (JSONException e) {
                            }
                        }

                        @Override
                        public Boolean onAsyHttpErr(JSONObject jError) {
                            return null;
                        }

                        @Override
                        public void onAsyHttpProgress(int percent) {

                        }
                    }).execute(url);
                }
            }
        }
    }

    /**
     * 点赞功能
     *
     * @param mdata   point param
     * @param iv      点赞的图标
     * @param tvCount 点赞赞数
     * @param url     point url
     */
    public void praisedForImageView(final BaseDataModel mdata, final ImageView iv, final TextView tvCount, final String url) {
        // Not logged in: the icon is reset to the unliked image, a toast is shown, and a login
        // page is pushed through the NAVIGATETOPAGE broadcast.
        if (Database.getUser() == null) {
            iv.setImageResource(R.mipmap.like);
            ToastUtil.showToast(context, context.getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        } else {
            // A blank Guid sends no request and leaves the views untouched.
            String guid = "" + mdata.getValue("Guid");
            if (!StringUtils.isBlank(guid)) {
                Map<String, Object> para = new HashMap<>();
                para.put("Guid", guid);
                // AsyHttp gets a null context here, unlike in sendComments and praised. The
                // callback still uses this helper's context for colors.
                new AsyHttp(null, para, new AsyHttp.IPostCallback() {
                    @Override
                    public void onAsyHttpSuccess(JSONObject jData) {
                        try {
                            if (jData.has("PraiseCount")) {
                                // Unlike praised, both states take PraiseCount from the server,
                                // and the text is set once after the branch. For example, Praised
                                // false with 0 shows "0", and 150 shows "99+".
                                int count = jData.getInt("PraiseCount");
                                if (jData.getBoolean("Praised")) {
                                    tvCount.setTextColor(context.getResources().getColor(R.color.red_weibo));
                                    iv.setImageResource(R.mipmap.likesel);
                                    mdata.setValue("Praised", true);
                                    mdata.setValue("PraiseCount", count);
                                } else {
                                    tvCount.setTextColor(context.getResources().getColor(R.color.gray_text));
                                    iv.setImageResource(R.mipmap.like);
                                    mdata.setValue("Praised", false);
                                    mdata.setValue("PraiseCount", count);
                                }
                                if (count < 100) {
                                    tvCount.setText("" + count);
                                } else {
                                    tvCount.setText("99+");
                                }
                                // Runs only when PraiseCount was present, after the model holds
                                // both the new flag and the new count.
                                mdata.notifyChanged();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject jError) {
                        return null;
                    }

                    @Override
                    public void onAsyHttpProgress(int percent) {

                    }
                }).execute(url);
            }
        }
    }

    // 提交收藏请求，并根据返回结果更新收藏状态
    public void getCollectedStatusFromNetWork(final BaseDataModel data, final ImageView iv, final TextView tv, String url, final int tvCancelColorResId) {
        // Same login gate as praisedForImageView: toast, then navigate to login, with no request.
        if (Database.getUser() == null) {
            ToastUtil.showToast(context, context.getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        } else {
            Map<String, Object> para = new HashMap<String, Object>();
            // A blank Guid skips the request silently, with no toast.
            if (!StringUtils.isBlank("" + data.getValue("Guid"))) {
                para.put("Guid", "" + data.getValue("Guid"));
                // On success, the Collected flag picks the toast and the label. setCollectedStatus
                // then writes the text view, icon and model. A missing Collected key throws, and
                // the error is only printed.
                new AsyHttp(null, para, new AsyHttp.IPostCallback() {

                    @Override
                    public void onAsyHttpSuccess(JSONObject jData) {
                        try {
                            if (jData.getBoolean("Collected")) {
                                ToastUtil.showToast(context, context.getString(R.string.collected_successed));
                                setCollectedStatus(data, iv, tv, context.getString(R.string.detail_yishoucang), tvCancelColorResId, true);
                            } else {
                                ToastUtil.showToast(context, context.getString(R.string.cancel_shoucang_reminder));
                                setCollectedStatus(data, iv, tv, context.getString(R.string.detail_tianjiashoucang), tvCancelColorResId, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject jError) {
                        return null;
                    }

                    @Override
                    public void onAsyHttpProgress(int percent) {

                    }
                }).execute(url);

            }
        }
    }

    /**
     * 设置收藏状态
     *
     * @param data         收藏显示的字符串的model
     * @param iv           收藏显示的点赞的ImageView
     * @param tv           显示的收藏的字符串
     * @param tvStr        收藏成功与未收藏之间显示的字符串
     * @param tvColorResId 未收藏时的文字颜色，-1 时使用默认灰色
     * @param status       收藏的状态 成功为true 失败为false
     */

    public void setCollectedStatus(final BaseDataModel data, ImageView iv, TextView tv, String tvStr, int tvColorResId, boolean status) {
        // Each of tv, iv and data may be null and is then skipped. An empty tvStr falls back to a
        // fixed label for that state. Collected uses red text and the starsel icon; not collected
        // uses tvColorResId, or gray when it is -1, and the star icon.
        if (status) {
            if (tv != null) {
                if (!StringUtils.isEmpty(tvStr)) {
                    tv.setText(tvStr);
                } else {
                    tv.setText(R.string.detail_yishoucang);
                }
                tv.setTextColor(context.getResources().getColor(R.color.red));
            }
            if (iv != null) {
                // The star is set as the background, not as the image source, so an image source
                // set elsewhere would draw over it.
                iv.setBackgroundResource(R.mipmap.starsel);
            }
            if (data != null) {
                data.setValue("Collected", true);
                data.notifyChanged();
            }
        } else {
            if (tv != null) {
                if (!StringUtils.isEmpty(tvStr)) {
                    tv.setText(tvStr);
                } else {
                    tv.setText(R.string.shoucang);
                }
                // -1 is the sentinel for the default gray. Any other value is passed to getColor
                // as a color resource id, so an invalid id fails there.
                if (tvColorResId != -1) {
                    tv.setTextColor(context.getResources().getColor(tvColorResId));
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.gray_text));
                }
            }
            if (iv != null) {
                iv.setBackgroundResource(R.mipmap.star);
            }
            if (data != null) {
                data.setValue("Collected", false);
                data.notifyChanged();
            }
        }
    }

    /**
     * 不定制width和height 添加多图，单图的情况
     *
     * @param mode             显示类型
     * @param list             imageView的数组，或者单个的imageView，最少为一个
     * @param data             显示数据对应的实体
     * @param imageContentName imageContentName 图片链接地址的key值，如果为空，则取model中的值为Photos的
     */
    public void disPlayImageNoSize(int mode, List<AsyLoadImage> list, BaseDataModel data, final String imageContentName) {
        // Nothing happens unless both list and data are given. The chosen display path depends on
        // how many views were passed, not how many photos exist.
        if (list != null && data != null) {
            List<PhotosEntity> entityList = null;
            if (!StringUtils.isBlank(imageContentName)) {//根据key查询图片url，封装成PhotosEntity数组
                // The value under the given key becomes a single entity, so a key-based call
                // always shows at most one image, even with several views.
                String photos = "" + data.getValue(imageContentName);
                PhotosEntity e = new PhotosEntity();
                e.setPhotoUrl(photos);
                entityList = new ArrayList<>();
                entityList.add(e);
            } else {
                // PhotoCount is cast to Integer, so a null or non-Integer value throws here. Only
                // a positive count reads Photos, which must be a JSON array text parsable into
                // PhotosEntity.
                if ((Integer) data.getValue("PhotoCount") > 0//查询Photos
                        ) {
                    String photos = "" + data.getValue("Photos");
                    entityList = new Gson().fromJson(photos, new TypeToken<List<PhotosEntity>>() {
                    }.getType());
                }
            }
            if (entityList != null && entityList.size() > 0) {
                // With more than one view, photos are spread over the views by index. With exactly
                // one view, only the first photo is shown.
                if (list.size() > 1) {
                    showMoreImagesNoSize(list, entityList);
                } else {
                    // An empty or null first URL leaves the single view unchanged.
                    if (entityList.get(0).getPhotoUrl() != null && !entityList.get(0).getPhotoUrl().equals("")) {
                        showSingleImageNoSize(mode, list.get(0), entityList.get(0).getPhotoUrl());
                    }
                }
            }
        }
    }


    /**
     * 不定制width和height 添加多图，单图的情况，Photos为BaseDataModel列表
     *
     * @param mode             显示类型
     * @param list             imageView的数组，或者单个的imageView，最少为一个
     * @param data             显示数据对应的实体
     * @param imageContentName imageContentName 图片链接地址的key值，如果为空，则取model中的值为Photos的
     */
    public void disPlayImageNoSizeForBasedataModel(int mode, List<AsyLoadImage> list, BaseDataModel data, final String imageContentName) {
        // Works like disPlayImageNoSize, except that Photos is already a list of models, and each
        // one is mapped to an entity by its PhotoUrl value.
        if (list != null && data != null) {
            List<PhotosEntity> entityList = null;
            if (!StringUtils.isBlank(imageContentName)) {
                String photos = "" + data.getValue(imageContentName);
                PhotosEntity e = new PhotosEntity();
                e.setPhotoUrl(photos);
                entityList = new ArrayList<PhotosEntity>();
                entityList.add(e);
            } else {
                if ((Integer) data.getValue("PhotoCount") > 0) {
                    // Unchecked cast: Photos must hold a List of BaseDataModel here, not a JSON
                    // string as in disPlayImageNoSize.
                    List<BaseDataModel> photosList = (List<BaseDataModel>) data.getValue("Photos");
                    if (photosList != null && photosList.size() > 0) {
                        entityList = new ArrayList<PhotosEntity>();
                        for (BaseDataModel b : photosList) {
                            PhotosEntity entity = new PhotosEntity();
                            entity.setPhotoUrl("" + b.getValue("PhotoUrl"));
                            entityList.add(entity);
                        }
                    }
                }
            }
            if (entityList != null && entityList.size() > 0) {
                if (list.size() > 1) {
                    showMoreImagesNoSize(list, entityList);
                } else {
                    if (entityList.get(0).getPhotoUrl() != null && !entityList.get(0).getPhotoUrl().equals("")) {
                        showSingleImageNoSize(mode, list.get(0), entityList.get(0).getPhotoUrl());
                    }
                }
            }
        }
    }

    /**
     * 定制width和height,单图或多图
     *
     * @param mode       显示类型
     * @param list       imageView的数组，或者单个的imageView，最少为一个
     * @param nums       一行最多有几张图片{xOFx}
     * @param width      图片的宽度,width和height都为0时使用默认尺寸
     * @param height     图片的高度
     * @param data       显示数据对应的实体
     */
    public void disPlayImageWithSize(int mode, List<AsyLoadImage> list, int nums, int width, int height, BaseDataModel data) {
        // Photos must be non-null and its text longer than two characters, so "[]" is skipped
        // before Gson parses it. PhotoCount is not consulted in this path.
        if (list != null && data != null && data.getValue("Photos") != null && ("" + data.getValue("Photos")).length() > 2) {
            String photos = "" + data.getValue("Photos");
            List<PhotosEntity> entityList = new Gson().fromJson(photos, new TypeToken<List<PhotosEntity>>() {
            }.getType());
            if (entityList != null && entityList.size() != 0) {
                if (list.size() > 1) {
                    // nums, width and height pass through unchanged. A width and height of 0
                    // together mean computed sizes.
                    showMoreImagesWithSize(list, entityList, nums, width, height);
                } else {
                    if (entityList.get(0).getPhotoUrl() != null && !entityList.get(0).getPhotoUrl().equals("")) {
                        showSingleImageWithSize(mode, list.get(0), entityList.get(0).getPhotoUrl(), width, height);
                    }
                }
            }
        }
    }

    /**
     * 添加单图(不确定宽度，高度情况下)
     * ImageLoader显示
     *
     * @param imageView 显示图片的控件
     * @param imageUrl  图片链接
     */
    public void showSingleImageNoSize(int mode, final AsyLoadImage imageView, String imageUrl) {
        // Uses the shared image loader instance with memory and disk caching and RGB_565, which
        // stores 2 bytes per pixel instead of 4.
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                showImageForEmptyUri(R.mipmap.image_default).
                showImageOnFail(R.mipmap.image_default).
                showImageOnLoading(R.mipmap.image_default).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();
        ImageSize imageSize = null;
        // Decode size hint in pixels: 150x100 beside text, 200x140 otherwise.
        if (mode == IMAGE_SINGLE_AND_BESIDES_WITH_TEXT) {
            imageSize = new ImageSize(150, 100);
        } else {
            imageSize = new ImageSize(200, 140);
        }
        if (imageSize != null) {
            String photoUrl = imageUrl;
            // Paths starting with "/" are prefixed with AsyHttp.Host; other URLs are used as
            // given. For example, "/img/a.jpg" becomes Host + "/img/a.jpg". A null imageUrl throws
            // here.
            if (photoUrl.startsWith("/")) {
                photoUrl = AsyHttp.Host + imageUrl;
            }
            // No connection, or network type 2 with SettingsUseEmptyImageMode on (true when
            // unset), shows only the placeholder and starts no load.
            if (CommonFunction.isConnect(context)) {
                if (SensorCheck.getNetworkAvailableType(context) == 2 &&
                        (Boolean) CommonSetting.getSettings(context, "SettingsUseEmptyImageMode", true)) {
                    imageView.setImageResource(R.mipmap.image_default);
                } else {
                    // The placeholder is set first so the view does not keep its previous bitmap
                    // while the request runs.
                    imageView.setImageResource(R.mipmap.image_default);
                    // loadImage hands the bitmap to the listener rather than binding a view, so
                    // each callback sets the view itself. Every outcome other than a non-null
                    // bitmap ends on the placeholder.
                    imageLoader.loadImage(photoUrl, imageSize, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            imageView.setImageResource(R.mipmap.image_default);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                            imageView.setImageResource(R.mipmap.image_default);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                imageView.setImageBitmap(loadedImage);
                            } else {
                                imageView.setImageResource(R.mipmap.image_default);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            imageView.setImageResource(R.mipmap.image_default);
                        }
                    });
                }
            } else {
                imageView.setImageResource(R.mipmap.image_default);
            }
        }
    }


    /**
     * 添加多图(不确定宽度，高度情况下)
     * <p/>
     * ImageLoader显示
     */
    private void showMoreImagesNoSize(final List<AsyLoadImage> list, List<PhotosEntity> entityList) {
        // Same options as the single loader, with a fixed 100x100 decode hint for every slot.
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                showImageForEmptyUri(R.mipmap.image_default).
                showImageOnFail(R.mipmap.image_default).
                showImageOnLoading(R.mipmap.image_default).
                bitmapConfig(Bitmap.Config.RGB_565).
                build();
        ImageSize imageSize = new ImageSize(100, 100);
        // The loop runs over the image views and reads entityList at the same index, up to the
        // shorter of the two. Extra photos beyond the view count are not shown, and views beyond
        // the photo count are left as they are.
        for (int i = 0; i < list.size() && i < entityList.size(); i++) {
            if (entityList.get(i).getPhotoUrl() != null && !entityList.get(i).getPhotoUrl().equals("")) {
                // The URL is rewritten inside the entity itself, so the caller's entityList keeps
                // the host-prefixed value afterwards.
                if (entityList.get(i).getPhotoUrl().startsWith("/")) {
                    String url = entityList.get(i).getPhotoUrl();
                    entityList.get(i).setPhotoUrl(AsyHttp.Host + url);
                }
                // finalI captures the index for the listener, which runs later and must write to
                // the same view slot.
                final int finalI = i;
                if (CommonFunction.isConnect(context)) {
                    if (SensorCheck.getNetworkAvailableType(context) == 2 &&
                            (Boolean) CommonSetting.getSettings(context, "SettingsUseEmptyImageMode", true)) {
                        list.get(i).setImageResource(R.mipmap.image_default);
                    } else {
                        list.get(i).setImageResource(R.mipmap.image_default);
                        imageLoader.loadImage(entityList.get(finalI).getPhotoUrl(), imageSize, options, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String s, View view) {

                                list.get(finalI).setImageResource(R.mipmap.image_default);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                                list.get(finalI).setImageResource(R.mipmap.image_default);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    list.get(finalI).setImageBitmap(loadedImage);
                                } else {
                                    list.get(finalI).setImageResource(R.mipmap.image_default);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                                list.get(finalI).setImageResource(R.mipmap.image_default);
                            }
                        });
                    }
                } else {
                    list.get(i).setImageResource(R.mipmap.image_default);
                }

            }
        }
    }


    /**
     * 添加单图(确定宽度，高度情况下)
     *
     * @param imageView 显示图片的控件
     * @param imageUrl  图片链接地址
     * @param width     图片的宽度
     * @param height    图片的高度
     */
    private void showSingleImageWithSize(int mode, AsyLoadImage imageView, String imageUrl, int width, int height) {
        // Defaults are used only when width and height are both 0. If only one is 0, both given
        // values are passed on unchanged.
        int imageWidth, imageHeight;
        if (width == 0 && height == 0) {
            if (mode == IMAGE_SINGLE_AND_BESIDES_WITH_TEXT) {
                imageWidth = CommonFunction.dp2px(context, 100);
                imageHeight = CommonFunction.dp2px(context, 90);
            } else {
                // Full screen width minus 20 dp. For example, on a 1080 px screen where 20 dp is
                // 60 px, the width is 1020 px.
                imageWidth = ScreenUtil.getScreenWidth(context) - CommonFunction.dp2px(context, 20);
                imageHeight = CommonFunction.dp2px(context, 90);
            }
        } else {
            imageWidth = width;
            imageHeight = height;
        }
        // Loading is handed to AsyLoadImage.setImageURI with the target size. No connectivity or
        // empty-image-mode check is made here, unlike the NoSize loaders.
        imageView.setImageURI(imageUrl, imageWidth, imageHeight);
    }

    /**
     * 添加多图(确定宽度，高度情况下)
     * <p/>
     * 图片与图片之间的距离为10dp
     *
     * @param nums   一行最多有几张图片{xOfx}
     * @param width  图片的宽度
     * @param height 图片的高度
     */
    private void showMoreImagesWithSize(List<AsyLoadImage> list, List<PhotosEntity> entityList, int nums, int width, int height) {
        int imageWidth, imageHeight;
        if (width == 0 && height == 0) {
            // nums 0 would divide by zero below, so it falls back to 100x100.
            if (nums == 0) {
                imageWidth = 100;
                imageHeight = 100;
            } else {
                // Per-slot width is the usable width divided by nums, minus (nums-1) gaps of 10
                // dp. For example, with 1020 px usable, 10 dp = 30 px and nums 3: 1020/3 = 340,
                // minus 2*30 = 280 px. The full gap total is taken from every slot.
                imageWidth = (ScreenUtil.getScreenWidth(context) - CommonFunction.dp2px(context, 20)) / nums - (nums - 1) * CommonFunction.dp2px(context, 10);
                imageHeight = CommonFunction.dp2px(context, 90);
            }
        } else {
            imageWidth = width;
            imageHeight = height;
        }
        for (int i = 0; i < list.size() && i < entityList.size(); i++) {
            // Views are matched to photos by index, up to the shorter of the two lists. Photos
            // with an empty URL leave their view unchanged.
            if (entityList.get(i).getPhotoUrl() != null && !entityList.get(i).getPhotoUrl().equals("")) {
                list.get(i).setImageURI(entityList.get(i).getPhotoUrl(), imageWidth, imageHeight);
            }
        }
    }

    /**
     * 中间显示圆圈的弹框
     *
     * @param msg                 显示信息
     * @param isCanCancelabel     是否可以取消
     * @param onDianlogCanceltask 取消之后的回调
     * @return 新显示的弹框，已有弹框正在显示或创建失败时为null
     */
    public Dialog showWaitDialog(String msg, boolean isCanCancelabel, Object onDianlogCanceltask) {
        // This local shadows the field. It stays null when a dialog is already showing or creation
        // throws, so a null return does not mean no dialog is visible.
        Dialog dialog = null;
        if (this.dialog == null || !this.dialog.isShowing()) {
            try {
                // Any exception from DialogMaker is printed and swallowed, and the field keeps its
                // previous dialog.
                this.dialog = DialogMaker.showCommenWaitDialog(context, msg, null, isCanCancelabel, onDianlogCanceltask);
                dialog = this.dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }

    /**
     * Only the tracked dialog is closed, and the field is not cleared. A later showWaitDialog sees
     * it is not showing and makes a new one.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 加载圆形头像
     *
     * @param imageView 显示头像的控件
     * @param photoUrl  图片链接
     * @param width     图片宽度，高度，图片默认都为正方形
     */
    @SuppressLint("NewApi")
    public void showHeader(ImageView imageView, String photoUrl, int width) {
        // A blank URL does nothing, and the view keeps whatever it showed before.
        if (!StringUtils.isBlank(photoUrl)) {
            if (photoUrl.startsWith("/")) {
                photoUrl = AsyHttp.Host + photoUrl;
            }
            if (CommonFunction.isConnect(context)) {//network Enable
                // When the load is skipped, no placeholder is set, unlike the post-image loaders.
                if (SensorCheck.getNetworkAvailableType(context) == 1 || //wifi mode
                        !(Boolean) CommonSetting.getSettings(context, "SettingsUseEmptyImageMode", true)) {//设置显示图片，取消省流量模式
                    com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader mImageLoader;
                    mImageLoader = com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader.getInstance(3,
                            com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader.Type.LIFO);
                    mImageLoader.loadImage(photoUrl, imageView, true);
                }
            }
        }

    }

    /**
     * 加载圆形头像
     *
     * @param imageView 显示头像的控件
     * @param dataModel 含有User信息的model
     * @param width     图片宽度，高度，图片默认都为正方形
     */
    @SuppressLint("NewApi")
    public void showHeaderForBaseDataModel(TextView tvUserName, ImageView imageView, BaseDataModel dataModel, int width) {
        // A null model does nothing. User must be non-blank and must be a model with at least one
        // name value; otherwise the default avatar and the fallback name are set.
        if (dataModel != null) {
            if (!StringUtils.isBlank("" + dataModel.getValue("User"))) {
                // The cast assumes User is a BaseDataModel, so any other type throws
                // ClassCastException.
                BaseDataModel userModel = (BaseDataModel) dataModel.getValue("User");
                if (userModel != null && userModel.getNameValues() != null && userModel.getNameValues().size() > 0) {
                    String photoUrl = "" + userModel.getValue("HeadPhoto");
                    String userName = "" + userModel.getValue("UserName");
                    // A blank HeadPhoto skips the load without setting the default avatar, but the
                    // name is still filled below.
                    if (!StringUtils.isBlank(photoUrl)) {
                        if (photoUrl.startsWith("/")) {
                            photoUrl = AsyHttp.Host + photoUrl;
                        }
                        if (CommonFunction.isConnect(context) && (SensorCheck.getNetworkAvailableType(context) == 1 || //wifi mode
                                !(Boolean) CommonSetting.getSettings(context, "SettingsUseEmptyImageMode", true))) {//设置显示图片，取消省流量模式
                            com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader mImageLoader;
                            mImageLoader = com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader.getInstance(3,
                                    com.fenrivia.yhlib.Util.ImageLoaderUtil.ImageLoader.Type.LIFO);
                            mImageLoader.loadImage(photoUrl, imageView, true);
                        }
                    }
                    // A blank UserName shows the same fallback text as a missing user.
                    if (!StringUtils.isBlank(userName)) {
                        if (tvUserName != null) {
                            tvUserName.setText(userName);
                        }
                    } else {
                        if (tvUserName != null) {
                            tvUserName.setText("示例资讯");
                        }
                    }
                } else {//头像值为空默认
                    if (imageView != null) {
                        imageView.setImageResource(R.mipmap.ic_default_user);
                    }
                    if (tvUserName != null) {
                        tvUserName.setText("示例资讯");
                    }
                }
            } else {//头像值为空默认
                if (imageView != null) {
                    imageView.setImageResource(R.mipmap.ic_default_user);
                }
                if (tvUserName != null) {
                    tvUserName.setText("示例资讯");
                }
            }
        }
    }

    /**
     * 分享: opens the share sheet (context must be an Activity) and shares the item's title and
     * brief to the platform picked, with the fields and cuts of the article page's share row. The
     * outcome is shown as that page's toast.
     */
    public void share(View anchor, final BaseDataModel data) {
        ShowSharePop pop = new ShowSharePop((Activity) context);
        pop.show(anchor);
        pop.setOnClickShare(new ShowSharePop.OnClickShare() {
            @Override
            public void onClick(String type) {
                String title = "" + data.getValue("Title");
                String brief = "" + data.getValue("Brief");
                // The title is cut to 20 characters, but only when longer than 30; the brief is
                // cut to 30 when longer than 30. For example, a 25-character title stays whole,
                // while a 31-character title becomes 20.
                title = title.length() > 30 ? title.substring(0, 20) : title;
                brief = brief.length() > 30 ? brief.substring(0, 30) : brief;
                // The app icon is saved under SYCJicon.png on every tap and read back from
                // FileUtils.SDPATH as the share image.
                FileUtils.saveBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.tubiao), "SYCJicon.png");
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImagePath(FileUtils.SDPATH + "SYCJicon.png");
                String name;
                // Type "wb" sends text only, with a link appended to the brief. "qq" adds a title
                // and a title link. Any other type is shared as a webpage: "wx" maps to
                // Wechat.NAME and anything else to WechatMoments.NAME.
                if (type.equals("wb")) {
                    name = SinaWeibo.NAME;
                    sp.setText(brief + "http://mob.com");
                } else {
                    sp.setTitle(title);
                    sp.setText(brief);
                    if (type.equals("qq")) {
                        name = QQ.NAME;
                        sp.setTitleUrl("http://sharesdk.cn");
                    } else {
                        name = type.equals("wx") ? Wechat.NAME : WechatMoments.NAME;
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        sp.setUrl("http://sharesdk.cn");
                    }
                }
                // The action listener is attached before share, so the result callbacks reach it.
                Platform platform = ShareSDK.getPlatform(name);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                        toastOnMainThread("分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable throwable) {
                        toastOnMainThread("操作异常,分享取消");
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        toastOnMainThread("分享取消");
                    }
                });
                platform.share(sp);
            }
        });
    }

    /**
     * Share results may come on another thread.
     */
    private void toastOnMainThread(final String msg) {
        // A new Handler is made per call; the toast runs after the main thread finishes its
        // current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context, msg);
            }
        });
    }

    /**
     * sendComments calls onResult(true) only on success and never calls it with false.
     */
    public interface ActionCompeleteListener {
        public void onResult(boolean isComplete);
    }


}
