/*
 * Renders a three-image news row from item_news_list2: the relative publish time, a topic tag when
 * NewsTopicId is set, three image views when PhotoCount is not zero, and the first keyword cut to
 * ten characters. The topic, image and keyword steps each have their own try, so one failing
 * leaves the others applied. Here the keyword rule does not depend on the topic tag, so the steps
 * can run in any order.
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

public class NewsInfoViewHolder2 extends ViewHolder {
    private Context context;
    public NewsInfoViewHolder2(Context context) {
        super(context, R.layout.item_news_list2, NewsInfoEntity.class);
        this.context=context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> Fields = new Hashtable<String, Integer>();
        Fields.put("photo1", R.id.iv_content_image2_1);
        Fields.put("photo2", R.id.iv_content_image2_2);
        Fields.put("photo3", R.id.iv_content_image2_3);
        Fields.put("Title", R.id.tv_item_title2);
        Fields.put("PublishDate", R.id.tv_timeago);
        Fields.put("Keyword", R.id.tv_type);
        Fields.put("tv_type2", R.id.tv_from);//专辑标签
        Fields.put("RemarkCount", R.id.tv_pinglunCounts);
        Fields.put("PraiseCount", R.id.tv_shoucangshuliang);
        Fields.put("Collection_Click", R.id.iv_shoucang);
        Fields.put("PingLun_Click", R.id.iv_pinglun);
        return Fields;

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);
        // As in the single-image holder, a null PublishDate reaches RelativeDateFormat.format as
        // "null".
        String inputTime = data.getValue("PublishDate")+"";
        ((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(inputTime));

        TextView topicLabel = (TextView) fields.get("tv_type2");
        try {
            String newstopicId = data.getValue("NewsTopicId")+"";
            // When NewsTopicId's text is not empty, the tag shows the topic_tag string with small
            // padding; otherwise it is GONE.
            if(!StringUtils.isEmpty(newstopicId)){
                topicLabel.setPadding(2, 1, 2, 1);
                topicLabel.setText(this.context.getString(R.string.topic_tag));
                topicLabel.setVisibility(View.VISIBLE);
            }else{
                topicLabel.setVisibility(View.GONE);
            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        String strCount = (data.getValue("PhotoCount")+"");
        try {

            // Images load only when PhotoCount's text is neither blank nor "0". The three views go
            // in the list in order photo1, photo2, photo3, together with the whole model.
            if(!StringUtils.isBlank(strCount) &&(!strCount.equals("0"))){
                AsyLoadImage imageView1 = (AsyLoadImage) fields.get("photo1");
                AsyLoadImage imageView2 = (AsyLoadImage) fields.get("photo2");
                AsyLoadImage imageView3= (AsyLoadImage) fields.get("photo3");
                List<AsyLoadImage> imageList = new ArrayList<AsyLoadImage>();
                imageList.add(imageView1);
                imageList.add(imageView2);
                imageList.add(imageView3);

                CommonFunctionUtils common = new CommonFunctionUtils(context);
                common.disPlayImageNoSizeForBasedataModel(9012, imageList, data,null);
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            TextView keywordLabel = (TextView) fields.get("Keyword");
            String keyword = data.getValue("Keyword")+"";
            if(!StringUtils.isEmpty(keyword)){
                // Only the first space-separated word is shown, cut to 10 characters plus "..."
                // when longer, so a 12-character word shows its first 10 followed by "..." and a
                // 10-character word shows whole; an empty keyword hides the label.
                String[] keywords = StringUtils.formatEmptyBeforeStr(keyword).split(" ");
                if(keywords!=null && keywords.length>0){
                    keywordLabel.setVisibility(View.VISIBLE);
                    if(keywords[0].length()>10){
                       keywordLabel.setText(keywords[0].substring(0, 10)+"...");
                    }
                    else{
                       keywordLabel.setText(keywords[0]);
                    }
                }
                else
                    keywordLabel.setVisibility(View.GONE);
            }
            else
                keywordLabel.setVisibility(View.GONE);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
