/*
 * Lists the user's own tips from the server and switches between a list layout and an empty-state
 * layout based on the load result. showBaoLiao sets the list's endpoint, row holder and completion
 * listener. It runs when the view is created and again whenever the SHUAXIN broadcast arrives, and
 * onResume asks the list to reload. Both clickable areas open the tip-writing screen.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.WoDeBaoLiaoHolder;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.interface_.OnLoadDataCompleteListener;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaoLiaoFragment extends PopFragment{

	@ViewInject(R.id.lvWoDeBaoLiao)
	private BaseListView lvWoDeBaoLiao;
	@ViewInject(R.id.baoLiaoContainer)
	private FrameLayout baoLiaoContainer;
	// 有数据
	@ViewInject(R.id.baoLiaoHaveData)
	private RelativeLayout baoLiaoHaveData;
	// 无数据
	@ViewInject(R.id.baoLiaoNoData)
	private RelativeLayout baoLiaoNoData;
	
	public static BaoLiaoFragment newInstance() {
		BaoLiaoFragment fragment = new BaoLiaoFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState,
				R.layout.fragment_bao_liao);
		// title is used before injection runs, so it has to be set up already by the base
		// onCreateView.
		title.setText("爆料");
		x.view().inject(this, view);

		// showBaoLiao uses the injected list and layouts, so it must come after inject.
		showBaoLiao();
		
		//接受刷新广播
		BroadcastCenter.subscribe(BroadcastCenter.TITLE.SHUAXIN, new BroadcastCenter.Reader() {
			
			@Override
			public void readNews(BroadcastCenter.TITLE title, Object content) {
				showBaoLiao();
			}
		});

		return view;
	}
	
	// 加载我的爆料
	private void showBaoLiao(){
		// No parameters are sent; only the action path selects which tips are loaded.
		lvWoDeBaoLiao.setPara(null);
		lvWoDeBaoLiao.setAction("/News/myDeets.json");
		WoDeBaoLiaoHolder holder = new WoDeBaoLiaoHolder(getActivity());
		lvWoDeBaoLiao.setViewHolder(holder);
		lvWoDeBaoLiao
				.setOnLoadDataCompleteListener(new OnLoadDataCompleteListener() {

					@Override
					public void onLoadDataComplete(boolean isSuccessed,
							boolean hasData) {
						// 加载成功且有数据时显示列表，否则显示无数据布局
						if (isSuccessed && hasData) {
							baoLiaoHaveData.setVisibility(View.VISIBLE);
							baoLiaoNoData.setVisibility(View.GONE);
						} else {
							baoLiaoHaveData.setVisibility(View.GONE);
							baoLiaoNoData.setVisibility(View.VISIBLE);
						}
					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list reloads on every resume, including the first one right after the view is
		// created and the return from the writing screen.
		lvWoDeBaoLiao.onRefresh();
	}


	@SuppressWarnings("static-access")
	@Event({ R.id.rlBaoLiao, R.id.liJiBaoLiao })
	private void onClick(View view) {
		switch (view.getId()) {
		// 跳转到写爆料
		case R.id.rlBaoLiao:
			// Both ids lead to a new writing screen built the same way.
			navTo(BaoLiaoActionFragment.newInstance());
			break;
		// 在此爆料
		case R.id.liJiBaoLiao:
			navTo(BaoLiaoActionFragment.newInstance());
			break;

		}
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
