/*
 * Renders a single-image news row: the relative publish time, a topic tag when NewsTopicId is set,
 * a shortened first keyword, and one image when PhotoCount is not zero. The topic, keyword and
 * image steps each have their own try, so one failing leaves the others applied. The keyword step
 * reads topicLabel.isShown(), so the topic step must run before it.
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

public class NewsInfoViewHolder1 extends ViewHolder {
    private Context context;
    public NewsInfoViewHolder1(Context context) {
        // Shares the item_news_list1 layout with other holders and binds it from NewsInfoEntity.
        super(context, R.layout.item_news_list1, NewsInfoEntity.class);
        this.context=context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> Fields = new Hashtable<String, Integer>();
        Fields.put("photo", R.id.iv_item_image1);
        Fields.put("Title", R.id.tv_item_title1);
        Fields.put("Brief", R.id.tv_item_content2);
        Fields.put("PublishDate", R.id.tv_timeago);
        Fields.put("Keyword", R.id.tv_type);
        Fields.put("tv_type2", R.id.tv_from);
        Fields.put("RemarkCount", R.id.tv_pinglunCounts);
        Fields.put("PraiseCount", R.id.tv_shoucangshuliang);

        Fields.put("Collection_Click", R.id.iv_shoucang);
        Fields.put("PingLun_Click", R.id.iv_pinglun);

        return Fields;

    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);
        // String concatenation turns a null PublishDate into "null" before
        // RelativeDateFormat.format receives it.
        String inputTime = data.getValue("PublishDate")+"";
        ((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(inputTime));
        //关键字
        TextView keywordLabel = (TextView) fields.get("Keyword");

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
        try {
            keywordLabel.setPadding(2, 1, 2, 1);
            String keyword = data.getValue("Keyword")+"";

            if(!StringUtils.isEmpty(keyword)){

                // Only the first space-separated word is shown. A word of 4 or more characters
                // becomes its first 2 plus "..." whether or not the topic tag is visible, since
                // both inner branches cut at that length, so "abcde" shows "ab..." and "abc" shows
                // "abc".
                String[] keywords = StringUtils.formatEmptyBeforeStr(keyword).split(" ");


                if(keywords!=null && keywords.length>0){
                    keywordLabel.setVisibility(View.VISIBLE);
                    if(keywords[0].length()>=4){
                        if(topicLabel.isShown()){
                            keywordLabel.setText(keywords[0].substring(0, 2)+"...");
                        }
                        else{
                            if(keywords[0].length()>3){
                                keywordLabel.setText(keywords[0].substring(0, 2)+"...");
                            }
                            else{
                                keywordLabel.setText(keywords[0]);
                            }
                        }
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
        String strCount = (data.getValue("PhotoCount")+"");
        try {

            // The image loads only when PhotoCount's text is neither blank nor "0". The single
            // view goes in a one-element list to disPlayImageNoSizeForBasedataModel with the whole
            // model; otherwise the view is left as it was.
            if(!StringUtils.isBlank(strCount) &&(!strCount.equals("0"))){

                AsyLoadImage imageView = (AsyLoadImage) fields.get("photo");

                List<AsyLoadImage> imageList = new ArrayList<AsyLoadImage>();
                imageList.add(imageView);

                CommonFunctionUtils common = new CommonFunctionUtils(context);
                common.disPlayImageNoSizeForBasedataModel(9011, imageList, data,null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
