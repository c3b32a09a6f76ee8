/*
 * Fills the item_topic_list_empty_group row for a TopicEntity, using the same keyed views as the
 * topic list row but without pinned header views. handleData runs the base class first, then
 * decides the topic tag, formats PostDate relatively, loads or stretches the image, and finally
 * shortens the keyword. The tag must be settled before the keyword step, because the keyword
 * length rule reads whether the tag is shown.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.TopicEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.RelativeDateFormat;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TopicEmptyGroupViewHolder extends ViewHolder {
	private Context context;
	public TopicEmptyGroupViewHolder(Context context) {
		super(context, R.layout.item_topic_list_empty_group, TopicEntity.class);
		this.context = context;
	}
	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
		fields.put("photo", R.id.iv_item_image1);
		fields.put("Title", R.id.tv_item_title1);
		fields.put("Brief", R.id.tv_item_content2);
		fields.put("PostDate", R.id.tv_timeago);
		fields.put("Keyword", R.id.tv_type);
		fields.put("tv_type2", R.id.tv_from);
		fields.put("RemarkCount", R.id.tv_pinglunCounts);
		fields.put("PraiseCount", R.id.tv_shoucangshuliang);
		fields.put("Collection_Click", R.id.iv_shoucang);
		fields.put("PingLun_Click",R.id.iv_pinglun);
		return fields;
	}

	@SuppressLint({ "SetTextI18n", "NewApi" })
	@Override
	public void handleData(BaseDataModel data) throws Exception {
		super.handleData(data);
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

		// This date step is outside any try block, so an exception from it ends handleData before
		// the image and keyword steps.
		String date = data.getValue("PostDate") + "";
		((TextView) fields.get("PostDate")).setText(RelativeDateFormat.format(date));
		//获取item图片
		try{
			AsyLoadImage image = (AsyLoadImage) fields.get("photo");
			String photoCount = data.getValue("PhotoCount") + "";
			// With no photos, the image view is only switched to FIT_XY. Otherwise it is wrapped
			// in a one-element list and passed with the model and the "PhotoUrl" key to
			// CommonFunctionUtils.
			if(StringUtils.isBlank(photoCount)||photoCount.equals("0")){
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				List<AsyLoadImage> l = new ArrayList<>();
				l.add(image);
				new CommonFunctionUtils(context)
						.disPlayImageNoSizeForBasedataModel(9011, l, data, "PhotoUrl");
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
					// isShown also needs the view to be attached and its parents visible, so it
					// can be false even after VISIBLE was set above. When it is true, the keyword
					// is always cut to two characters plus "...", e.g. "abc" shows "ab...".
					if(tvTopic.isShown()) {
						keyword.setText(arr[0].substring(0, 2) + "...");
					}else{
						// Without the tag, only words longer than three characters are cut: "abcd"
						// shows "ab...", while "abc" stays "abc".
						if(arr[0].length() > 3){
							keyword.setText(arr[0].substring(0, 2) + "...");
						}else{
							keyword.setText(arr[0]);
						}
					}
				}else{
					keyword.setVisibility(View.GONE);
				}
			}else{
				keyword.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
