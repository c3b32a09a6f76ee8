/*
 * Binds one of the user's own submitted reports: a status badge, the date, the text, a horizontal
 * strip of photos and a delete button. Delete posts the report's Guid. On success it shows a toast
 * and broadcasts SHUAXIN, so removing the row is left to whoever handles that broadcast. Tapping a
 * photo stores the tapped position and a FromBaoLiao flag on the model, then opens the picture
 * browser with the whole model.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.BaoLiaoItemImageAdapter;
import com.lorvivo.ShangYouCJ.datamodal.WoDeBaoLiaoEntity;
import com.lorvivo.ShangYouCJ.fragment.PictureListFragment;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WoDeBaoLiaoHolder extends ViewHolder {
	private Context context;

	public WoDeBaoLiaoHolder(Context context) {
		super(context, R.layout.item_wodebaoliao_list, WoDeBaoLiaoEntity.class);
		this.context = context;
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<>();
		fields.put("Statu", R.id.tvBaoLiaoIsAccept);
		fields.put("PostDate", R.id.tvBaoLiaoDate);
		fields.put("Brief", R.id.tvBaoLiaoContent);
		fields.put("del", R.id.ivBaoLiaoDelete);
        fields.put("Photos", R.id.gvBaoLiao);
		return fields;
	}

	@Override
	public void handleData(final BaseDataModel data) throws Exception {
		// Unlike the news row, a failure in the base binding, or a missing Status value below,
		// propagates to the caller because handleData declares throws Exception.
		super.handleData(data);
		final ImageView ivDElete = (ImageView) fields.get("del");

		ivDElete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteBaoLiao(data);

			}
		});
		//0,1,2状态的显示
		TextView tv_stutus = (TextView) fields.get("Statu");
		String staus = data.getValue("Status").toString();
		// Status "0" shows not adopted and "1" shows adopted with white text. Any other value
		// changes only the background and text colour, and leaves the text as it was.
		if (staus.equals("0")) {
			tv_stutus.setBackgroundResource(R.drawable.btn_shape2);
			tv_stutus.setText("未采纳");
		} else if (staus.equals("1")) {
			tv_stutus.setBackgroundResource(R.drawable.btn_shape5);
			tv_stutus.setText("已采纳");
			tv_stutus.setTextColor(context.getResources().getColor(R.color.white));

		} else {
			tv_stutus.setBackgroundResource(R.drawable.btn_shape5);
			tv_stutus.setTextColor(context.getResources().getColor(R.color.white));
		}

    // Photo errors are only logged and leave the row without images. The strip is emptied
    // first, so a reused row without photos does not show another report's pictures.
    try {
      ((RecyclerView) fields.get("Photos")).setAdapter(null);
      if (null!=data.getValue("Photos")){
        // The cast assumes a list of BaseDataModel. A wrong type throws ClassCastException, which
        // the catch below logs.
        List<BaseDataModel> photosList= (List<BaseDataModel>) data.getValue("Photos");
		  if(photosList.size()>0){
			  List<String> pUrls=new ArrayList<>();
			  for(BaseDataModel b:photosList){
				  pUrls.add(""+b.getValue("PhotoUrl"));
			  }
			  if(pUrls.size()>0){
				  RecyclerView gv=(RecyclerView)fields.get("Photos");
				  final BaoLiaoItemImageAdapter adapter=new BaoLiaoItemImageAdapter(context,pUrls);
				  gv.setAdapter(adapter);
				  // A staggered grid with one span, laid out horizontally, gives a single row that
				  // scrolls sideways.
				  RecyclerView.LayoutManager layout=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
				  gv.setLayoutManager(layout);
				  adapter.setOnClickListener(new BaoLiaoItemImageAdapter.OnItemClick() {
					  @Override
					  public void onClick(View v, int position) {
						  //跳到图片浏览页面
						  data.setValue("BpPosition",position);
						  data.setValue("FromBaoLiao",true);
						  BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, PictureListFragment.newInstance(data));
					  }
				  });
			  }
		  }

		  }
      } catch (Exception e) {
        e.printStackTrace();
      }
  }



	private void deleteBaoLiao(BaseDataModel data) {

		// Only the Guid is sent.
		String guid = data.getValue("Guid").toString();
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("Guid", guid);
		new AsyHttp(null, para, new AsyHttp.IPostCallback() {

			@Override
			public void onAsyHttpSuccess(JSONObject jsonObject) {
				ToastUtil.showToast(context,"删除成功");
				// The error callback does nothing, so a failed delete gives the user no feedback.
				BroadcastCenter.publish(BroadcastCenter.TITLE.SHUAXIN,"aaaa");

			}

			@Override
			public Boolean onAsyHttpErr(JSONObject jsonObject) {
				return null;
			}

			@Override
			public void onAsyHttpProgress(int percent) {

			}
		}).execute("/News/deleteDeet.json");
	}

}
