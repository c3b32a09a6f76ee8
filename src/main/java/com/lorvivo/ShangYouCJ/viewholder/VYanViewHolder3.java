/*
 * Binds one post from a NewsInfoEntity into a list row with one large image, using the
 * item_v_yan_list_3 layout. getFieldMap supplies the key-to-view-id table, and handleData runs the
 * base binding before looking views up by those keys. It then fills in the relative date, topic
 * label, collection icon, image, author header and source tag. Collect, share and comment handlers
 * are set on every bind and capture the current data model. Each handler requires
 * Database.getUser() to be non-null, and otherwise shows a login toast and navigates to
 * LoginFragment.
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
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//一条有图带标签的微发布
public class VYanViewHolder3 extends ViewHolder {

    /**
     * Needed after binding too, because the click and network handlers use it for strings and
     * toasts.
     */
    private Context context;

    /**
     * Gives the base ViewHolder this row's layout and entity class.
     */
    public VYanViewHolder3(Context context) {
        super(context, R.layout.item_v_yan_list_3, NewsInfoEntity.class);
        this.context = context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * handleData looks views up by these keys, so a key and its lookup must change together. Title
     * is mapped but is not set again in handleData.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
        fields.put("SourceUrls", R.id.iv_touxiang); // 头像
        fields.put("Source", R.id.tv_from); //发布人
        fields.put("tv_type2", R.id.tv_v_yan_topic_tag); // 话题
        fields.put("tv_from_where", R.id.tv_v_yan_from_tag); // 来源
        fields.put("PublishDate", R.id.tv_time); // 微发布时间
        fields.put("Title", R.id.tv_v_yan_title3);  //标题内容
        fields.put("photo1", R.id.iv_v_yan_list3); // 缩略图
        fields.put("shoucang", R.id.ll_shoucang); // 收藏
        fields.put("pinglun", R.id.ll_pinglun);  // 评论
        fields.put("fenxiang", R.id.ll_fenxiang); // 分享
        fields.put("shoucang_iv", R.id.shoucang_iv);  // 收藏图标
        fields.put("shoucang_tv", R.id.shoucang_tv);  // 收藏文字

        return fields;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        // Base binding happens first, so the explicit settings that follow take precedence in any
        // view it also touches.
        super.handleData(data);
        // Not wrapped in try, so an exception from this date step leaves handleData before any
        // later step runs.
        String date = data.getValue("PublishDate") + "";
        ((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(date));

        // A non-empty NewsTopicId shows the fixed topic label. Otherwise the label is hidden.
        final TextView tvTopic = (TextView) fields.get("tv_type2");
        try {
            String topicOrNots = data.getValue("NewsTopicId") + "";
            if (!StringUtils.isEmpty(topicOrNots)) {
                tvTopic.setText(context.getString(R.string.topic_tag));
                tvTopic.setVisibility(View.VISIBLE);

            } else {

                tvTopic.setVisibility(View.GONE);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Worked case: Collected holding true becomes "true" and shows the filled icon, while
        // "false", "1" or blank show the plain icon.
        final ImageView ivShouCang = (ImageView) fields.get("shoucang_iv");

        try {
            if (!StringUtils.isBlank(data.getValue("Collected") + "")
                    && (data.getValue("Collected") + "").equals("true")) { //true 表示已收藏
                ivShouCang.setImageResource(R.mipmap.v_yishoucang);

            } else {
                ivShouCang.setImageResource(R.mipmap.vshoucang);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //收藏
        fields.get("shoucang").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user the request is skipped and the login page is opened.
                if (Database.getUser() == null) {
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                } else {
                    Map<String, Object> para = new HashMap<>();

                    // No Guid means no request and no visible response to the click.
                    if (!StringUtils.isBlank(data.getValue("Guid") + "")) {
                        para.put("Guid", data.getValue("Guid") + "");

                        // Sends the Guid to /News/collection.json and lets the reply's Collected
                        // flag set the new state.
                        new AsyHttp(null, para, new AsyHttp.IPostCallback() {

                            @Override
                            public void onAsyHttpSuccess(JSONObject result) {

                                try {
                                    if (result.getBoolean("Collected")) {//true表示收藏了的

                                        ivShouCang.setImageResource(R.mipmap.v_yishoucang);
                                        ToastUtil.showToast(context,
                                                context.getString(R.string.collected_successed));
                                    } else {
                                        ivShouCang.setImageResource(R.mipmap.vshoucang);
                                        ToastUtil.showToast(context, context.getString(R.string.cancel_shoucang_reminder));
                                    }
                                    // The model is updated to the server's flag, so a rebind of
                                    // the same data keeps the icon the user just saw.
                                    data.setValue("Collected", result.getBoolean("Collected"));
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public Boolean onAsyHttpErr(JSONObject object) {
                                // Errors only produce a network toast, and the previous icon and
                                // model value remain.
                                ToastUtil.showToast(context, context.getString(R.string.network_can_not_work));
                                return null;
                            }

                            @Override
                            public void onAsyHttpProgress(int progress) {

                            }
                        }).execute("/News/collection.json");

                    }
                }
            }
        });

        //分享
        fields.get("fenxiang").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Database.getUser() == null) {
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                } else {
                    // The share step receives the clicked view and the full data model.
                    new CommonFunctionUtils(context).share(v, data);
                }
            }
        });

        //评论
        fields.get("pinglun").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This comment action shows the same login toast as collect and share before
                // navigating.
                if (Database.getUser() == null) {  //未登录时需要先登录
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());

                } else {
                    // The comment page is keyed by the post's Guid. A blank Guid makes the click do
                    // nothing.
                    if(!StringUtils.isBlank(data.getValue("Guid") + "")){
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                CommentDetailFragment.newInstance( data.getValue("Guid") + "","/News/listNewsRemarks.json"));
                    }
                }
            }
        });

        final TextView tvUserName = (TextView) fields.get("Source"); //发布人
        final TextView tvFromTag = (TextView) fields.get("tv_from_where");
        // One helper instance handles both the image and the header.
        CommonFunctionUtils utils = new CommonFunctionUtils(context);
        try {
            String photoCount = data.getValue("PhotoCount") + "";
            // Only a non-blank PhotoCount other than "0" triggers loading. For example, "1" loads
            // and "0" skips.
            if (!StringUtils.isBlank(photoCount) && !photoCount.equals("0")) {
                AsyLoadImage iv = (AsyLoadImage) fields.get("photo1");
                // The one image view is wrapped in a list to match the helper's list parameter.
                List<AsyLoadImage> l = new ArrayList<>();
                l.add(iv);
                utils.disPlayImageNoSizeForBasedataModel(9012, l, data, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A separate try block lets the source tag still be set if the header throws.
        try {
            final ImageView ivTouXiang = (ImageView) fields.get("SourceUrls");
            // Passes the name view, the avatar and a size of 20dp converted to pixels.
            utils.showHeaderForBaseDataModel(tvUserName, ivTouXiang, data, CommonFunction.dp2px(context, 20));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The source tag shows Source when it is non-blank and is set to GONE otherwise.
            if (StringUtils.isBlank(data.getValue("Source") + "")) {
                tvFromTag.setVisibility(View.GONE);
            } else {
                tvFromTag.setVisibility(View.VISIBLE);
                tvFromTag.setText(data.getValue("Source") + "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
