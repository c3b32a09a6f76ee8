/*
 * Binds a NewsInfoEntity to the item_news_list3 row. getFieldMap pairs string keys with view ids.
 * After the base class has handled the model, handleData reads those views back from the inherited
 * fields map and does four things: it rewrites the publish date in relative form, shows or hides
 * the topic tag, starts an image load and shortens the first keyword. Each of the last three steps
 * has its own try/catch, so a failure there is only logged and the next step still runs.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.RelativeDateFormat;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NewsInfoViewHolder3 extends ViewHolder {
	private Context context;
	public NewsInfoViewHolder3(Context context) {
		super(context, R.layout.item_news_list3, NewsInfoEntity.class);
		this.context = context;
	}
	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		// handleData passes these keys to fields.get, so renaming a key here means changing the
		// matching lookup below. A new map is built on every call.
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
		fields.put("photo", R.id.iv_image3);
		fields.put("Title", R.id.tv_item_title3);
		fields.put("PublishDate", R.id.tv_timeago);
		fields.put("Keyword", R.id.tv_type);
		fields.put("tv_type2", R.id.tv_from);
		fields.put("RemarkCount", R.id.tv_pinglunCounts);
		fields.put("PraiseCount", R.id.tv_shoucangshuliang);
		fields.put("Collection_Click", R.id.iv_shoucang);
		fields.put("PingLun_Click",R.id.iv_pinglun);
		return fields;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void handleData(BaseDataModel data) throws Exception {
		super.handleData(data);
		
		// Concatenating with an empty string turns whatever getValue returns into text before
		// RelativeDateFormat rewrites it. This step has no try block, so an exception here ends
		// handleData before the later steps.
		String date = data.getValue("PublishDate") + "";
		((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(date));

		TextView tvTopic = ((TextView) fields.get("tv_type2"));
		//是否属于专题
		try{
			String topicId = data.getValue("NewsTopicId") + "";
			if(!StringUtils.isEmpty(topicId)){
				tvTopic.setPadding(2, 1, 2, 1);
				tvTopic.setText(context.getString(R.string.topic_tag));
				tvTopic.setVisibility(View.VISIBLE);
			}else{
				tvTopic.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		//获取item图片
		try{
			String photoCount = data.getValue("PhotoCount") + "";
			// A blank or "0" photo count leaves the image view untouched. Otherwise the single
			// image view is wrapped in a list and handed, with the whole model and a null key, to
			// CommonFunctionUtils.
			if(StringUtils.isBlank(photoCount)||photoCount.equals("0")){

			}else{
				AsyLoadImage image = (AsyLoadImage) fields.get("photo");
				List<AsyLoadImage> l = new ArrayList<AsyLoadImage>();
				l.add(image);
				new CommonFunctionUtils(context)
						.disPlayImageNoSizeForBasedataModel(9012, l, data, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//获取item多个类型
		try{
			TextView keyword = (TextView) fields.get("Keyword");
			String key = data.getValue("Keyword") + "";
			if(!StringUtils.isEmpty(key)){
				key = StringUtils.formatEmptyBeforeStr(key);
				String[] arr = key.split(" ");
				if(arr != null && arr.length >0){
					keyword.setVisibility(View.VISIBLE);
					// Only the first space-separated word is shown, cut to ten characters plus an
					// ellipsis when longer, e.g. "ABCDEFGHIJKL XY" becomes "ABCDEFGHIJ...".
					if(arr[0].length()>10){
						keyword.setText(arr[0].substring(0, 10) + "...");
					}else{
						keyword.setText(arr[0]);
					}
				}else{
					keyword.setVisibility(View.GONE);
				}
			}else{
				keyword.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
