/*
 * Shows the comment list for one item, taking the item's id and the request path as arguments.
 * onCreateView sets the title and starts a thread that waits 300 ms and then sends message 1 to
 * handler. handler calls initView, which sets up the list only when the id is not blank.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.CommentsViewHolder;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommentDetailFragment extends PopFragment {

	@ViewInject(R.id.lvComments)
	private BaseListView lvComments;
	private String classId;
	private String url;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, normally the main
	 * thread, so initView runs where views may be changed; only what == 1 does anything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					initView();
					break;
			}
		}
	};

	public static CommentDetailFragment newInstance(String classId, String url) {
		CommentDetailFragment fragment = new CommentDetailFragment();
		Bundle b = new Bundle();
		b.putString("classId", classId);
		b.putString("url", url);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be set, so the fragment has to be built through newInstance.
		classId = getArguments().getString("classId");
		url = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_comment_detail);
		x.view().inject(this, view);
		initTitle();
		// 延迟加载评论列表
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// If the sleep is interrupted, the stack trace is printed and the message is
					// still sent, just sooner.
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
		return view;
	}

	private void initView() {
		Map<String, Object> para = new HashMap<String, Object>();
		// With a blank classId, no parameter, action, holder or divider change is applied, so the
		// list is left unconfigured and loads nothing.
		if (!StringUtils.isBlank(classId)) {
			para.put("ClassId", classId);
			lvComments.setDivider(null);
			lvComments.setDividerHeight(0);
			lvComments.setPara(para);
			lvComments.setAction(url);
			CommentsViewHolder holder = new CommentsViewHolder(getActivity());
			lvComments.setViewHolder(holder);
			// Pull-to-refresh is turned on only after the action and holder are set, so a refresh
			// always has an endpoint to call.
			lvComments.setPullRefreshEnable(true);
		}
	}

	private void initTitle() {
		title.setText("评论详情");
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
		return null;
	}

	@Override
	protected String saveBundleName() {
		return null;
	}

}
