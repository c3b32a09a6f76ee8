/*
 * Fills the item_news_list4 row for a NewsInfoEntity. Its field map has a Brief text view and no
 * photo view. After the base class has run, handleData replaces the publish date with a relative
 * form, shows the first keyword and shows or hides the topic tag. The keyword and tag steps are
 * each wrapped in their own try/catch, so one failing only logs and does not skip the other.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.utils.RelativeDateFormat;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.Hashtable;

public class NewsInfoViewHolder4 extends ViewHolder {
	private Context context;
	public NewsInfoViewHolder4(Context context) {
		super(context, R.layout.item_news_list4, NewsInfoEntity.class);
		this.context = context;
	}
	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
		fields.put("Title", R.id.tv_item_title4);
		fields.put("Brief", R.id.tv_item_content4);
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
		String date = data.getValue("PublishDate") + "";
		((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(date));
		//获取item多个类型
		try{
			TextView keyword = (TextView) fields.get("Keyword");
			// Padding is applied before the keyword is checked, so it is set even when the view
			// ends up hidden.
			keyword.setPadding(2, 1, 2, 1);
			String key = data.getValue("Keyword") + "";
			if(!StringUtils.isEmpty(key)){
				key = StringUtils.formatEmptyBeforeStr(key);
				String[] arr = key.split(" ");
				// Only the first space-separated word is kept. Over ten characters it becomes its
				// first ten plus "...", e.g. "abcdefghijk" shows "abcdefghij...".
				if(arr != null && arr.length >0){
					keyword.setVisibility(View.VISIBLE);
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

		TextView tvTopic = ((TextView) fields.get("tv_type2"));
		//是否属于专题
		try{
			// Any non-empty NewsTopicId marks the item as part of a topic, which shows the
			// topic_tag string with small padding. Otherwise GONE removes the label from the
			// layout.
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
	}
}
