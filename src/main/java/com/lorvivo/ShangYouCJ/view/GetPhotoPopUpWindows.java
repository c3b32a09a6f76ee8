/*
 * Bottom sheet that lets a fragment take a photo with the camera, pick one from the album, or
 * cancel. The camera and album buttons close the sheet and record the chosen source in a static
 * flag on BaoLiaoActionFragment. When PermissionUtil reports that runtime checks apply, they then
 * check CAMERA or READ_EXTERNAL_STORAGE, and either proceed or request the permission, showing a
 * notice dialog if it is refused. Results arrive in the fragment's onActivityResult under
 * REQUEST_CODE_CAMERA or REQUEST_CODE_ALBUM. The camera intent comes from the caller; the album
 * intent is built here.
 */
package com.lorvivo.ShangYouCJ.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.fragment.BaoLiaoActionFragment;
import com.lorvivo.ShangYouCJ.utils.PermissionUtil;
import com.jointem.plugin.photo.activity.AlbumActivity;

public class GetPhotoPopUpWindows {
	private LinearLayout ll_popup;
	private PopupWindow pop;

	private Fragment fragment;
	/**
	 * Caller-supplied intent, launched unchanged when the camera option is chosen.
	 */
	private Intent intent;

	/**
	 * Request codes the fragment uses to tell album results from camera results.
	 */
	public static final int REQUEST_CODE_ALBUM = 8;
	public static final int REQUEST_CODE_CAMERA = 9;

	public GetPhotoPopUpWindows(Fragment fragment, Intent intent) {

		this.fragment = fragment;
		this.intent = intent;

		initPop();
	}

	@SuppressLint("InlinedApi")
	private void initPop() {
		// fragment.getActivity() is used at once, so the fragment must already be attached to an
		// activity when this is constructed.
		pop = new PopupWindow(fragment.getActivity());
		View view = fragment.getActivity().getLayoutInflater()
				.inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets outside touches and the back key dismiss the popup on older
		// platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popup_window_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popup_window_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popup_window_cancel);

		// The root layout covers the area around the buttons, so tapping it cancels like the
		// cancel button.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before the permission outcome is known, so it stays true even if
				// the camera permission is refused.
				BaoLiaoActionFragment.isFromCarme = true;
				pop.dismiss();
				ll_popup.clearAnimation();
				// The runtime-permission path is taken only when PermissionUtil.checkBuildVersion
				// returns true; otherwise the camera is opened directly.
				if (PermissionUtil.checkBuildVersion()) {
					String[] arrPermissions = new String[] { Manifest.permission.CAMERA };

					if (PermissionUtil.checkPermissionStatus(arrPermissions,
							(AppCompatActivity) fragment.getActivity())) {
						photo();
					} else {
						PermissionUtil
								.getPermission(
										2355,
										arrPermissions,
										135,
										(AppCompatActivity) fragment
												.getActivity(),
										new PermissionUtil.OnPermissionAllowedOrRefusedListener() {

											@Override
											public void onPermissionAllowedOrRefused(
													boolean[] isAllowed,
													String[] messageInfo) {
												// Only one permission was requested, so only the
												// first result entry is checked.
												if (isAllowed[0]) {
													photo();
												} else {
													// On refusal a notice dialog with a single button
													// that just closes it is shown, and no activity is
													// launched.
													AlertDialog dialog = new AlertDialog.Builder(
															fragment.getActivity())
															.setTitle(
																	"温馨提示")
															.setMessage(
																	fragment.getActivity()
																			.getString(
																					R.string.permission_refused_reminder_msg))
															.setNegativeButton(
																	fragment.getActivity()
																			.getString(
																					R.string.sure),
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}).create();
													dialog.show();
												}
											}
										});
					}

				} else {
					photo();
				}

			}
		});

		bt2.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				// Records that the picture comes from the album rather than the camera.
				BaoLiaoActionFragment.isFromCarme = false;
				pop.dismiss();
				ll_popup.clearAnimation();
				if (PermissionUtil.checkBuildVersion()) {
					String[] arrPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };
					boolean status = PermissionUtil.checkPermissionStatus(
							arrPermissions,
							(AppCompatActivity) fragment.getActivity());

					if (status) {
						toAlbum();
					} else {
						PermissionUtil
								.getPermission(
										2355,
										arrPermissions,
										135,
										(AppCompatActivity) fragment
												.getActivity(),
										new PermissionUtil.OnPermissionAllowedOrRefusedListener() {

											@Override
											public void onPermissionAllowedOrRefused(
													boolean[] isAllowed,
													String[] messageInfo) {
												if (isAllowed[0]) {
													toAlbum();
												} else {
													AlertDialog dialog = new AlertDialog.Builder(
														fragment.getActivity())
														.setTitle(
																"温馨提示")
														.setMessage(
																fragment.getActivity()
																		.getString(
																				R.string.permission_refused_reminder_msg))
														.setNegativeButton(
																"确定",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																}).create();
												dialog.show();
												}
											}
										});
					}
				} else {
					toAlbum();
				}

			}

		});

		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	private void toAlbum() {
		// This local intent hides the `intent` field; it opens AlbumActivity with a slide-in
		// transition.
		Intent intent = new Intent(fragment.getActivity(), AlbumActivity.class);
		fragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
		fragment.getActivity().overridePendingTransition(
				R.anim.activity_translate_in, R.anim.activity_translate_out);
	}

	private void photo() {
		// Started through the fragment, so the result goes to the fragment rather than only to its
		// activity.
		fragment.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	public void show(View view) {
		// The panel's entry animation is started just before the window appears at the bottom of
		// the given view's window.
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				fragment.getActivity(), R.anim.activity_translate_in));
		pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Same effect as the cancel button: hides the window and stops any running panel animation.
	 */
	public void dissmiss() {
		pop.dismiss();
		ll_popup.clearAnimation();
	}

}
