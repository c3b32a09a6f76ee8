/*
 * Lets the user write a tip and attach pictures from the album or the camera, then uploads the
 * text and files in one request. Album picks live in the shared static Bimp.tempSelectBitmap.
 * Camera shots are compressed, saved under FileUtils.SDPATH and kept in carmeList. dataImage holds
 * both kinds in display order for the horizontal picture list. showPhotoPop prepares a camera
 * output path before the picker opens, onActivityResult merges results into dataImage and rebuilds
 * the list through showImage, saveBaoLiao posts the content, and onDestroy clears the shared
 * selection and resets Bimp's counters.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.BaoLiaoAdapter;
import com.lorvivo.ShangYouCJ.view.GetPhotoPopUpWindows;
import com.jointem.plugin.photo.util.Bimp;
import com.jointem.plugin.photo.util.FileUtils;
import com.jointem.plugin.photo.util.ImageItem;
import com.jointem.plugin.photo.util.Util;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.MarqueeText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaoLiaoActionFragment extends PopFragment {
	/**
	 * This field has the same name as the inherited rightText, so it hides it; injection binds
	 * this one to title_RightTextView.
	 */
	@ViewInject(R.id.title_RightTextView)
	protected MarqueeText rightText;
	@ViewInject(R.id.baoLiaoContent)
	private EditText baoLiaoContent;
	@ViewInject(R.id.baoliao_image_list)
	private RecyclerView listView;
	private RecyclerView.LayoutManager layout;
	private BaoLiaoAdapter mAdapter;
	private Context context;
	private ImageItem selectImageItem;
	/**
	 * Holds album items and camera items together in the order they were added; camera items are
	 * built with only a bitmap set.
	 */
	private List<ImageItem> dataImage = new ArrayList<>();
	/**
	 * Camera files are kept in the same order as the camera items appear in dataImage, which the
	 * delete handler relies on.
	 */
	private List<File> carmeList = new ArrayList<>();
	/**
	 * Full-size camera output path; it is written in onSaveInstanceState and read back in
	 * onCreate, so a recreated fragment can still find the shot.
	 */
	private String tPicPath;
	/**
	 * Static, so its value is shared by every instance; when true, the upload sends carmeList
	 * instead of the album selection.
	 */
	public static boolean isFromCarme = false;

	public static BaoLiaoActionFragment newInstance() {
		BaoLiaoActionFragment fragment = new BaoLiaoActionFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			tPicPath = savedInstanceState.getString("tPicPath");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_bao_liao_action);
		x.view().inject(this, view);
		initTitle();
		return view;
	}

	// 初始化头布局
	private void initTitle() {
		title.setText("写爆料");
		rightText.setText("发送");
		rightButton.setVisibility(View.GONE);
	}

	@SuppressWarnings("static-access")
	@Event({ R.id.tvBaoLiaoAddImage, R.id.title_RightTextView })
	private void onClick(View v) {
		switch (v.getId()) {
		// 添加图片
		case R.id.tvBaoLiaoAddImage:
			showPhotoPop(v);
			break;
		// 保存提交
		case R.id.title_RightTextView:
			saveBaoLiao();
			break;
		default:
			break;
		}

	}

	// 保存爆料
	private void saveBaoLiao() {
		String content = baoLiaoContent.getText().toString();
	
		Map<String, Object> fileMap = new HashMap<String, Object>();
		ArrayList<File> list = new ArrayList<File>();
		// Only one source goes into Photos: either the album files, built from each selected
		// item's path, or the camera files.
		if(!isFromCarme){
			for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
				String url = Bimp.tempSelectBitmap.get(i).getImagePath();
				File file = new File(url);
				list.add(file);
			}
			fileMap.put("Photos", list);
		}else{
			fileMap.put("Photos", carmeList);
		}
	
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("Brief", content);
		new AsyHttp(context, para, fileMap, new AsyHttp.IPostCallback() {
			
			@Override
			public void onAsyHttpSuccess(JSONObject json) {
				dismissDialog();
				showToash("保存成功");
				goBack();
			}
			
			@Override
			public Boolean onAsyHttpErr(JSONObject json) {
				// If the error JSON has no "msg", the JSONException branch shows the generic
				// network message instead.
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
			public void onAsyHttpProgress(int percent) {
				// The wait dialog is shown from the progress callback; both the success path and
				// the error path dismiss it.
				showWaitDialog("Loading...", true, null);
			}
			
		}).execute("/News/deet.json");
		
		isLoginServer();
		
	}
	
	// 发表爆料，判断是否登录
		private void isLoginServer() {
			if (Database.getUser() == null) {
			}
		}
		
		// 以图片弹出图片选择方式
		private void showPhotoPop(View v) {
			// Sets the shared Bimp.max to 10 while this screen is open; onDestroy puts it back to
			// 0.
			Bimp.max = 10;
			// 创建一个File，来保存拍下的图片  
	        tPicPath = Environment.getExternalStorageDirectory()  
					+ "/lobo" + System.currentTimeMillis();  
			
			// Each opening builds a new path from the current time, and EXTRA_OUTPUT tells the
			// camera to write its full-size image there. onActivityResult therefore reads the shot
			// back from tPicPath rather than from the result intent.
			Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        openCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tPicPath)));  
	        
			// The popup receives the prepared camera intent, and its request codes are the ones
			// onActivityResult switches on.
			GetPhotoPopUpWindows pop = new GetPhotoPopUpWindows(this,openCamera);
			pop.show(v);
		}
		
		// 取出图片的地址
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			// 从相册选择图片后返回
			case GetPhotoPopUpWindows.REQUEST_CODE_ALBUM:
				if (Activity.RESULT_OK == resultCode) {
					// Items are copied only when the selection count exceeds Bimp.customPicCount;
					// picks already shown from an earlier visit are not added again.
					if (Bimp.tempSelectBitmap.size() > Bimp.customPicCount) {
						for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
							if (!dataImage.contains(Bimp.tempSelectBitmap.get(i)))
								dataImage.add(Bimp.tempSelectBitmap.get(i));
						}
						showImage();
					}
				}
				break;

			// 拍照后返回碎片显示图片和地址
			case GetPhotoPopUpWindows.REQUEST_CODE_CAMERA:
				if (Activity.RESULT_OK == resultCode) {
					// 拍照后返回图片压缩到一定范围内
					Bitmap bitmap = Util.getSmallBitmap(tPicPath);
					String fileName = System.currentTimeMillis()+".jpg";
					FileUtils.saveBitmap(bitmap,fileName);
					File f = new File(FileUtils.SDPATH+fileName);  
 					carmeList.add(f);
					//清除路径
					FileUtils.delFile(tPicPath);
					ImageItem imageItem = new ImageItem();
					imageItem.setBitmap(bitmap);
					// The item gets a bitmap but no path, which is how the delete handler tells a
					// shot from an album pick.
					dataImage.add(imageItem);
					// 刷新列表
					this.showImage();
					Uri uri = Uri.fromFile(new File(FileUtils.SDPATH+fileName));
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri); 
				}
				break;
			
			}
		}
		
		/**
		 * 创建刷新在拍照和添加图片
		 */
		private void showImage() {
			// Each call creates a new adapter and a one-row horizontal layout over the same
			// dataImage list, so the whole list is rebuilt after every result.
			mAdapter = new BaoLiaoAdapter(getActivity(), dataImage);
			layout = new StaggeredGridLayoutManager(1,
					StaggeredGridLayoutManager.HORIZONTAL);
			listView.setLayoutManager(layout);
			listView.setAdapter(mAdapter);
			// 删除位置图片
			mAdapter.setOnClickListener(new BaoLiaoAdapter.GetViewPosition() {
				@Override
				public void onCLick(int i) {
					
					//当删除了照片，同时移除list里的file，保存时防止出错
					// An album pick leaves the album selection; a shot leaves carmeList, where it
					// is counted among the shots only.
					if(!Bimp.tempSelectBitmap.remove(dataImage.get(i))){
						// Example: with dataImage [shot A, album B, shot C], deleting index 2
						// fails to remove C from the album selection. Counting the path-less items
						// before index 2 gives 1, so carmeList[1], C's file, is removed.
						int shot = 0;
						for (int k = 0; k < i; k++)
							if (dataImage.get(k).getImagePath() == null) shot++;
						carmeList.remove(shot);
					}
					
					// The remove from dataImage comes after the lookups above, because they read
					// dataImage.get(i) and the items before i.
					if (dataImage != null && dataImage.size() > 0) {
						dataImage.remove(i);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}

	@Override
	protected Bundle saveBundleState() {
		return null;
	}

	@Override
	protected String saveBundleName() {
		return null;
	}

	@Override
	public void setId(String id) {
		
	}

	@Override
	public BaseDataModel getItem() {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Bimp.tempSelectBitmap is static, so without this the picks would carry over to the next
		// opening of the screen; the counters are reset for the same reason.
		if(Bimp.tempSelectBitmap!=null){
		Bimp.tempSelectBitmap.clear();
		dataImage.clear();
		carmeList.clear();
		Bimp.customPicCount = 0;
		Bimp.max=0;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(tPicPath!=null)
			outState.putString("tPicPath", tPicPath);
		if(selectImageItem!=null){
			outState.putParcelable("selectImageItem", selectImageItem);
		}
	}
}
