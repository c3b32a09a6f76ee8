/*
 * Binds one news row to a fixed layout and adds what the base binding does not do: a topic tag, a
 * relative publish time, a default source name, the collect icon, and click handlers for collect,
 * share and comment. getFieldMap maps keys to view ids, and handleData reads the resolved views
 * back from the inherited fields by those same keys. Each click handler first checks for a
 * logged-in user and otherwise navigates to login. Collect posts the Guid and writes the server's
 * Collected flag back into the model. Page changes are sent as BroadcastCenter NAVIGATETOPAGE
 * messages.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.fragment.CommentDetailFragment;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.RelativeDateFormat;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VYanViewHolder4 extends ViewHolder {

    private Context context;

    /**
     * The context is kept for string lookups, toasts and the helpers that the click handlers and
     * the header code create.
     */
    public VYanViewHolder4(Context context) {
        super(context, R.layout.item_v_yan_list_4, NewsInfoEntity.class);
        this.context = context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public Hashtable<String, Integer> getFieldMap() {
        // Some keys match model keys such as Title and PublishDate. Others, such as shoucang or
        // tv_type2, only name views that handleData fills or wires itself.
        Hashtable<String, Integer> fields = new Hashtable<>();
        fields.put("SourceUrls", R.id.iv_touxiang);
        fields.put("Source", R.id.tv_from);
        fields.put("tv_type2", R.id.tv_v_yan_topic_tag);
        fields.put("tv_from_where", R.id.tv_v_yan_from_tag);
        fields.put("PublishDate", R.id.tv_time);
        fields.put("Title", R.id.tv_v_yan_title);
        fields.put("shoucang", R.id.ll_shoucang);
        fields.put("pinglun", R.id.ll_pinglun);
        fields.put("fenxiang", R.id.ll_fenxiang);
        fields.put("shoucang_iv", R.id.shoucang_iv);
        fields.put("shoucang_tv", R.id.shoucang_tv);

        return fields;
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void handleData(final BaseDataModel data) {
        try {
            // A failed base binding is only logged, so the custom steps below still run on the
            // row.
            super.handleData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //话题标识
        TextView tvTopic= (TextView) fields.get("tv_type2");
        try{
            // Any non-empty topic id shows the fixed topic label; the id itself is never
            // displayed.
            String topicId="" + data.getValue("NewsTopicId");
            if (!StringUtils.isEmpty(topicId)){
                tvTopic.setText(context.getString(R.string.topic_tag));
                tvTopic.setVisibility(View.VISIBLE);
            }else{
                tvTopic.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        //时间转换
        String date = "" + data.getValue("PublishDate");
        ((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(date));

        //来源，为空时显示默认来源
        try {
            // An empty source falls back to a fixed default name, while the from-tag further down
            // is hidden in that case.
            if (StringUtils.isEmpty("" + data.getValue("Source")))
                ((TextView) fields.get("Source")).setText("示例资讯");

            else
                ((TextView) fields.get("Source")).setText("" + data.getValue("Source"));
        } catch (Exception e) {
            e.printStackTrace();

        }


        //收藏图标显示未收藏/已收藏
        final ImageView ivShouCang= (ImageView) fields.get("shoucang_iv");

        try {
            // The icon shows collected only for the exact text "true"; a blank value or any other
            // text shows the uncollected icon.
            if(StringUtils.isBlank(""+data.getValue("Collected"))){
                ivShouCang.setImageResource(R.mipmap.vshoucang);
            }else {
                if((""+data.getValue("Collected")).equals("true")){
                    ivShouCang.setImageResource(R.mipmap.v_yishoucang);
                }else {
                    ivShouCang.setImageResource(R.mipmap.vshoucang);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //收藏
        fields.get("shoucang").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the button is clicked, not when the row is bound, so a
                // user who logs in later can use the same row without a rebind.
                if (Database.getUser()==null){
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                    return;
                }
                Map<String, Object> para = new HashMap<String, Object>();

                // With a blank Guid, the click sends no request and gives no feedback.
                if (!StringUtils.isBlank("" + data.getValue("Guid"))) {
                    para.put("Guid", "" + data.getValue("Guid"));
                    new AsyHttp(null, para, new AsyHttp.IPostCallback() {

                        @Override
                        public void onAsyHttpSuccess(JSONObject json) {
                            try {
                                // The Collected value in the response decides the icon and the
                                // toast, not the state before the tap, so the row follows the
                                // server.
                                if (json.getBoolean("Collected")) {
                                    ivShouCang.setImageResource(R.mipmap.v_yishoucang);
                                    ToastUtil.showToast(context, context.getString(R.string.collected_successed));
                                    //收藏成功
                                } else {
                                    ivShouCang.setImageResource(R.mipmap.vshoucang);
                                    ToastUtil.showToast(context, context.getString(R.string.cancel_shoucang_reminder));
                                }
                                // Writing the flag back matters because a rebind reads Collected
                                // to choose the icon; without it, a reused row would show the old
                                // state.
                                data.setValue("Collected",json.getBoolean("Collected"));
                            } catch (JSONException e) {

                            }
                        }

                        @Override
                        public Boolean onAsyHttpErr(JSONObject err) {
                            // A failed request only shows a toast; the icon and the model stay as
                            // they were.
                            ToastUtil.showToast(context, context.getString(R.string.network_can_not_work));
                            return null;
                        }

                        @Override
                        public void onAsyHttpProgress(int percent) {
                        }
                    }).execute("/News/collection.json");
                }
            }
        });
        //分享

        fields.get("fenxiang").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Database.getUser()==null){
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                    return;
                }
                // The share helper gets the clicked view and the whole model.
                new CommonFunctionUtils(context).share(v, data);
            }
        });

        //评论
        fields.get("pinglun").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Database.getUser()==null){
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                    return;
                }
                // Comments are opened by the post's Guid; a blank Guid makes the click do
                // nothing.
                if (!StringUtils.isBlank("" + data.getValue("Guid"))) {
                    // The comment page receives the post's Guid and the endpoint it loads remarks
                    // from.
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, CommentDetailFragment.newInstance(""+data.getValue("Guid"),"/News/listNewsRemarks.json"));
                }
            }
        });

        CommonFunctionUtils utils = new CommonFunctionUtils(context);

        // This is the same view that was filled with the source name above; it is passed with the
        // avatar view to the shared header helper.
        final TextView tvUserName = (TextView) fields.get("Source");
        TextView tvFromTag= (TextView) fields.get("tv_from_where");
        try {
            ImageView ivTouXiang = (ImageView) fields.get("SourceUrls");
            // dp2px converts 20dp to pixels for the header image size.
            utils.showHeaderForBaseDataModel(tvUserName, ivTouXiang, data, CommonFunction.dp2px(context, 20));
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            // The from-tag repeats the raw source text and is hidden when that text is blank.
            if(StringUtils.isBlank(""+data.getValue("Source"))){
                tvFromTag.setVisibility(View.GONE);
            }else {
               tvFromTag.setVisibility(View.VISIBLE);
               tvFromTag.setText(""+data.getValue("Source"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
