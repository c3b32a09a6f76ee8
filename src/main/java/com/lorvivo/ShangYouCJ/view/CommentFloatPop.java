/*
 * Shows a bottom-anchored comment box whose visible window is the inner `pop`, not this instance.
 * `show` slides the panel in, focuses the field and raises the soft keyboard after short timer
 * delays. A global-layout listener then watches the panel's y position and closes everything once
 * the panel drops back to where it first sat while the keyboard is marked open. Two text watchers
 * run on the field: this class updates the remaining-character counter, and an anonymous one
 * enables the send button only while text is present. A send click does nothing unless `setUrl`,
 * `setParams` and `setActionCompeleteListener` have all been called first.
 */
package com.lorvivo.ShangYouCJ.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论浮动框
 * 
 */
public class CommentFloatPop extends PopupWindow implements TextWatcher {

	/**
	 * The popup that is actually configured, shown and dismissed; the PopupWindow this class
	 * extends is not set up or shown by this class's code.
	 */
	private PopupWindow pop;
	private LinearLayout llParent;

	/** 文本输入框 */
	private ClearableEditText et;
	/** 提交评论按钮 */
	private TextView tvSend;

	/** 上下文 */
	private Context context;
	/** 如果黑色模式则为true */
	private boolean nightMode = false;
	/** 软键盘是否打开,false：未打开，true:已打开 */
	private boolean isKeyBoradOpen = false;
	/** 软键盘调出次数记录 */
	private int times = 0;
	/** 软键盘第一次未弹出时，评论框所在Layout上边界y坐标位置 */
	private int firstTimePosi;
	/**
	 * Counter text drawn as remaining/maximum, with the remaining number in red.
	 */
	private TextView pop_float_comment_rest;

	/**
	 * Used only to compute and display the counter.
	 */
	private int MAX_LENGTH = 75;

	/**
	 * Starts full and is recomputed on each edit, e.g. 10 typed characters give 75 - 10 = 65,
	 * shown as "65/75字".
	 */
	private int Rest_Length = MAX_LENGTH;
	private String url;
	private Map<String, Object> params;
	private CommonFunctionUtils.ActionCompeleteListener actionCompeleteListener;

	public CommentFloatPop(Context context, boolean nightMode) {
		this.context = context;
		this.nightMode = nightMode;

		create();

	}

	private void create() {
		pop = new PopupWindow(context);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_float_comment, null);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background is what lets outside touches and the back key dismiss a
		// PopupWindow on older platform versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(contentView);
		initViews(contentView);
	}

	private void initViews(View view) {
		final RelativeLayout rl = (RelativeLayout) view
				.findViewById(R.id.pop_float_comment_parent_rl);
		llParent = (LinearLayout) view
				.findViewById(R.id.pop_float_comment_parent_ll);
		et = (ClearableEditText) view.findViewById(R.id.pop_float_comment_et);
		tvSend = (TextView) view.findViewById(R.id.pop_float_comment_send_tv);
		// 字数限制

		et.addTextChangedListener(this); // 设置监听监听
		pop_float_comment_rest = (TextView) view
				.findViewById(R.id.pop_float_comment_rest);
		pop_float_comment_rest.setText(Html.fromHtml("<font color=\"red" + "\">"
				+ Rest_Length + "</font>" + "/" + MAX_LENGTH + "字"));

		if (nightMode) {
			rl.setBackgroundColor(context.getResources().getColor(
					R.color.transparent_background_70));
			llParent.setBackgroundColor(context.getResources().getColor(
					R.color.bg_pic_list));
			et.setBackgroundResource(R.drawable.bg_float_comment_et_night);
			et.setHintTextColor(context.getResources().getColor(R.color.grey));
			et.setTextColor(context.getResources().getColor(R.color.gray_text));

			tvSend.setBackgroundResource(R.drawable.action_bar_comment_selector_for_pic_list);
			tvSend.setTextColor(context.getResources().getColor(R.color.grey));

		} else {
			tvSend.setTextColor(context.getResources().getColor(
					R.color.gray_text));
		}

		// Send stays disabled until the anonymous watcher below sees text.
		tvSend.setClickable(false);

		// The outer layout fills the area around the input panel, so a tap there closes the box.
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dissmiss();
			}
		});

		// 键盘打开监听
		llParent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The first layout pass happens before the keyboard pushes the panel up,
						// so its y becomes the reference "keyboard closed" position.
						if (times == 0) {
							// 记入打开后的初始值
							firstTimePosi = (int) llParent.getY();
						}
						times++;

						int parentY = (int) llParent.getY();

						// Distance from the panel top to the root bottom grows while the keyboard
						// lifts the panel. E.g. with a root height of 1920 and a first y of 1700,
						// firstHeight is 220; a raised panel at y 1000 gives 920; when y returns
						// to 1700, 220 <= 220 and, if the keyboard was flagged open, the box
						// closes.
						int tempHeight = rl.getRootView().getHeight()
								- parentY;
						int firstHeight = rl.getRootView().getHeight()
								- firstTimePosi;
						// 评论框回到初始位置，说明软键盘已被收起
						if (tempHeight <= firstHeight && isKeyBoradOpen) {
							// dissmiss clears isKeyBoradOpen, so further layout passes at the
							// resting position don't close again until show sets the flag anew.
							dissmiss();
						}
					}
				});



		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text enables send, including only spaces; sendComment trims and rejects
				// those with a toast.
				if (s.length() > 0) {
					tvSend.setTextColor(context.getResources().getColor(
							R.color.red));
					tvSend.setClickable(true);

				} else {
					if (!nightMode) {
						tvSend.setTextColor(context.getResources().getColor(
								R.color.gray_text));
					} else {
						tvSend.setTextColor(context.getResources().getColor(
								R.color.grey));
					}
					tvSend.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Reads the field before the edit is applied, so the button is reset while the
				// field is still empty.
				if (et.getText().toString().length() == 0) {
					if (!nightMode) {
						tvSend.setTextColor(context.getResources().getColor(
								R.color.gray_text));
					} else {
						tvSend.setTextColor(context.getResources().getColor(
								R.color.grey));
					}
					tvSend.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
	}

	/** 保存当前评论的数据，未实现 */
	private void saveCurrentDataMethod() {
	}

	private void sendComment() {

		// If any of the three values is missing, the click returns without feedback.
		if (url != null && params != null && actionCompeleteListener != null) {
			if (!et.getText().toString().trim().equals("")) {
				// The trimmed text is written into the caller's map under "Brief", overwriting any
				// earlier value.
				params.put("Brief", et.getText().toString().trim());
				new CommonFunctionUtils(context).sendComments(params, et, url,
						actionCompeleteListener);
			} else {
				ToastUtil.showToast(context, "内容不可为空");
			}
		}
	}

	public void show(View parent) {
		llParent.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.activity_translate_in));

		// Shown at the bottom of the window that holds the given view.
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		// The keyboard request runs 100 ms later on a Timer thread, after the window is showing
		// and the field has focus.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
			}
		}, 100);

		// The open flag is set only after 300 ms, so layout passes while the keyboard is still
		// rising can't be mistaken for a closed keyboard.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				isKeyBoradOpen = true;
			}
		}, 300);

	}

	/** 销毁本View */
	public void dissmiss() {
		// The flag is cleared first, so layout passes caused by hiding the keyboard below do not
		// call dissmiss again.
		isKeyBoradOpen = false;
		CommonFunction.popDownKeybBoard(et);
		pop.dismiss();
		llParent.clearAnimation();
	}

	/** 点击“发送”按钮后，所需的url */
	public void setUrl(String url) {
		this.url = url;
	}

	/** 点击“发送”按钮后，所需的params */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * 点击“发送”按钮后，发送评论时使用的回调
	 * 
	 * @param actionCompeleteListener
	 */
	public void setActionCompeleteListener(
			CommonFunctionUtils.ActionCompeleteListener actionCompeleteListener) {
		this.actionCompeleteListener = actionCompeleteListener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		pop_float_comment_rest.setText(Html.fromHtml("<font color=\"red"
				+ "\">" + Rest_Length + "</font>" + "/" + MAX_LENGTH + "字"));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The count uses the field's full current text rather than `s`.
		if (Rest_Length >= 0) {
			// 剩余字数 = 最大字数 - 已输入字数
			Rest_Length = MAX_LENGTH - et.getText().length();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// afterTextChanged shows the value just computed in onTextChanged, while beforeTextChanged
		// redraws the previous value.
		pop_float_comment_rest.setText(Html.fromHtml("<font color=\"red"
				+ "\">" + Rest_Length + "</font>" + "/" + MAX_LENGTH + "字"));
	}

}
