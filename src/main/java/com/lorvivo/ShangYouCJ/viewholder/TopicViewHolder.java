/*
 * Fills the item_topic_list1 row for a TopicEntity. Besides the title, brief, date, counts, image
 * and click views, its field map includes the pinned section header parent, header text and
 * position views, which handleData never touches itself. After the base class has handled the
 * model, handleData does four things: it sets the topic tag from NewsTopicId, rewrites PostDate
 * relatively, loads the image only when PhotoCount is non-zero, and shortens the first keyword.
 * The tag is decided first because the keyword rule depends on whether it is shown.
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

public class TopicViewHolder extends ViewHolder {
	private Context context;
	public TopicViewHolder(Context context) {
		super(context, R.layout.item_topic_list1, TopicEntity.class);
		this.context = context;
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
		fields.put("PinnedHeaderParentView", R.id.pinned_section_header_parent);
		fields.put("PinnedHeaderTextView", R.id.pinned_section_header_text);
		fields.put("PinnedPositionTextView", R.id.pinned_section_position_text);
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
			// Any non-empty NewsTopicId counts as belonging to a topic, and the label then shows
			// the topic_tag string with small padding. Otherwise GONE removes it from the layout,
			// which also makes isShown false in the keyword step.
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

		// No try block guards this step, so a formatting exception leaves handleData and skips the
		// image and keyword handling.
		String date = data.getValue("PostDate") + "";
		((TextView) fields.get("PostDate")).setText(RelativeDateFormat.format(date));
		//获取item图片
		try{
			String photoCount = data.getValue("PhotoCount") + "";
			AsyLoadImage image = (AsyLoadImage) fields.get("photo");
			// A blank or "0" PhotoCount only sets FIT_XY on the image view and requests no load.
			// Any other count hands the single view, the model and the "PhotoUrl" key to
			// CommonFunctionUtils.
			if(StringUtils.isBlank(photoCount)||photoCount.equals("0")){
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				List<AsyLoadImage> l = new ArrayList<AsyLoadImage>();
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

					// When the topic tag is on screen, the word is always cut to two characters
					// plus "...". Otherwise, words of four or more characters are cut the same
					// way, e.g. "abcd" gives "ab..." while "abc" stays whole.
					if(tvTopic.isShown()) {
						keyword.setText(arr[0].substring(0, 2) + "...");
					}else{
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
