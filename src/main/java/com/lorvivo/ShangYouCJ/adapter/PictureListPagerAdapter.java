/*
 * Shows a swipeable gallery of images given by URL, with one zoomable PhotoView page per entry.
 * instantiateItem builds each page together with a ProgressBar and loads it through Universal
 * Image Loader, and destroyItem removes the page along with its bar. A single tap reports the page
 * position to the GetClickListener. A long press asks whether to save the image, first requesting
 * the storage write permission where needed. On yes, savePicture downloads the URL with AsyHttp
 * and adds the file to the device's image gallery.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.interface_.GetClickListener;
import com.lorvivo.ShangYouCJ.utils.PermissionUtil;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.jointem.plugin.photo.zoom.PhotoView;
import com.jointem.plugin.photo.zoom.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenrivia.yhlib.base.AsyHttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PictureListPagerAdapter extends PagerAdapter {

    private List<String> entityList;
    private List<ImageView> imageViews;
    private AppCompatActivity context;
    private GetClickListener getClickListener;

    public PictureListPagerAdapter(AppCompatActivity context, List<String> entityList) {
        this.context = context;
        this.entityList = entityList;
        init();
    }

    /**
     * Builds one plain ImageView per URL. It runs from the constructor, so entityList must not be
     * null there.
     */
    public void init() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < entityList.size(); i++) {
            ImageView image = new ImageView(context);
            imageViews.add(image);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The page's progress bar, kept in its tag, goes with it.
        container.removeView((View) view.getTag());
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final PhotoView photoView = new PhotoView(container.getContext());
        // The photo fills the pager, and the bar is added after it at its own default size.
        container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.MATCH_PARENT);
        final ProgressBar bar = new ProgressBar(context);
        bar.setMax(100);
        container.addView(bar);
        // The bar is kept in the photo's tag so that destroyItem can find it and remove both.
        photoView.setTag(bar);
        // Images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
        // instead of four for ARGB_8888. An empty URL or a failed load shows image_default.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.image_default)
                .showImageForEmptyUri(R.mipmap.image_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // loadImage is not tied to a view, so the listener puts the bitmap into the PhotoView
        // itself. The bar is hidden on success, failure and cancel.
        ImageLoader.getInstance().loadImage(entityList.get(position), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure, a toast is shown and the default image is set.
                ToastUtil.showToast(context, "图片加载失败");
                photoView.setImageResource(R.mipmap.image_default);
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                bar.setVisibility(View.GONE);
                photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                bar.setVisibility(View.GONE);
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When checkBuildVersion is true, the storage write permission must be granted
                // before the save dialog appears. Otherwise the dialog is shown directly.
                if (PermissionUtil.checkBuildVersion()){
                    // The request covers one permission, so isAllowed[0] below is its result.
                    final String[] arrPermissions={
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    //保存图片权限申请
                    //需要申请的权限是否已经全部允许
                    if(PermissionUtil.checkPermissionStatus(arrPermissions,context)){
                        showDialog(position);
                    }else{
                        // When the permission is not yet granted, the save dialog waits for the
                        // result callback, and a refusal shows a notice instead.
                        PermissionUtil.getPermission(0x933,arrPermissions,0X87,context,new PermissionUtil.OnPermissionAllowedOrRefusedListener() {
                            @Override
                            public void onPermissionAllowedOrRefused(boolean[] isAllowed, String[] messageInfo) {
                                //权限申请成功
                                if(isAllowed[0]){
                                    showDialog(position);
                                }else{
                                    //权限申请失败
                                    new AlertDialog.Builder(context).setTitle("温馨提示").
                                            setMessage(context.getString(R.string.permission_refused_reminder_msg)).
                                            setNegativeButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            }).create().show();
                                }
                            }
                        });

                    }
                }else{
                    showDialog(position);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // A tap reports this page's position to the listener, if one is set.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (getClickListener != null) {
                    getClickListener.clickListner(position);
                }
            }
        });

        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return photoView;
    }

    @Override
    public int getCount() {
        return entityList == null ? 0 : entityList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the PhotoView itself as the page key, so key and view are
        // compared by identity.
        return view == object;
    }

    public void setGetClickListener(GetClickListener getClickListener) {
        this.getClickListener = getClickListener;
    }


    /**此方法用于显示一个对话框（AlertDialog），询问是否保存图片
     * @param position 要保存的图片的位置
     */
    private void showDialog(final int position) {
        new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("是否保存该图片?").
                setNegativeButton(R.string.main_menu_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).
                setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On confirm, the URL is looked up again by the position captured for the
                        // dialog.
                        savePicture(entityList.get(position));
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }
    /**该方法将图片保存到本地
     * @param url 下载的路径
     */
    private void savePicture(String url) {
        // AsyHttp downloads the URL and passes the resulting File to onAsyHttpSuccess.
        new AsyHttp(context, new AsyHttp.IGetCallback() {
            @Override
            public void onAsyHttpSuccess(File file) {
                try {
                    // insertImage copies the file into MediaStore, with the file name as its
                    // title. The toast and the scan broadcast follow even when it throws
                    // FileNotFoundException, which is only printed.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(),file.getName(),null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                ToastUtil.showToast(context,"已成功保存到相册");
                // The scan broadcast asks the media scanner to index the downloaded file itself.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)));
            }
            @Override
            public void onAsyHttpProgress(int percent) {
            }
        }).execute(url);
    }
}
