/*
 * Binds one post from a NewsInfoEntity into a list row laid out with three thumbnail views, using
 * the item_v_yan_list_2 layout. getFieldMap ties keys to view ids, and handleData first lets the
 * base class bind, then fetches views by those keys. It sets the relative date, topic label,
 * collection icon, thumbnails, author header and source tag. Collect, share and comment handlers
 * are attached on every bind and capture the current data model. Each handler checks
 * Database.getUser() first and navigates to LoginFragment through BroadcastCenter when it is null.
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

//3张图片的微发布
public class VYanViewHolder2 extends ViewHolder {

    /**
     * Kept so that resources, toasts and helpers stay reachable from the click handlers after
     * binding has finished.
     */
    private Context context;

    /**
     * Passes the three-image layout and the entity class to the base ViewHolder, which the key
     * lookups in handleData depend on.
     */
    public VYanViewHolder2(Context context) {
        super(context, R.layout.item_v_yan_list_2, NewsInfoEntity.class);
        this.context = context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * handleData fetches views by exactly these keys. Title is mapped here but is not set again in
     * handleData.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
        fields.put("SourceUrls", R.id.iv_touxiang); // 头像
        fields.put("Source", R.id.tv_from); //发布人
        fields.put("tv_type2", R.id.tv_v_yan_topic_tag); // 话题
        fields.put("tv_from_where", R.id.tv_v_yan_from_tag); // 来源
        fields.put("PublishDate", R.id.tv_time); // 微发布时间
        fields.put("Title", R.id.tv_v_yan_title2);  //标题
        fields.put("photo1", R.id.list_child_iv2_1); // 缩略图
        fields.put("photo2", R.id.list_child_iv2_2); // 缩略图
        fields.put("photo3", R.id.list_child_iv2_3); // 缩略图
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
        // Later steps overwrite whatever the base binding may have put into the same views.
        super.handleData(data);
        // This date step sits outside any try block, so a failure while formatting ends handleData
        // before the listeners are attached.
        String date = data.getValue("PublishDate") + "";
        ((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(date));

        // Any non-empty NewsTopicId text shows the fixed topic label; an empty one hides the view.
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

        final ImageView ivShouCang = (ImageView) fields.get("shoucang_iv");

        try {
            // The value is read twice and compared as text. A stored Boolean true gives "true" and
            // the collected icon, while a blank value or any other text gives the plain icon.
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
                // A missing user means a toast and a jump to login, and no request is sent.
                if (Database.getUser() == null) {
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                } else {
                    Map<String, Object> para = new HashMap<>();

                    // A blank Guid makes the click do nothing.
                    if (!StringUtils.isBlank(data.getValue("Guid") + "")
                            ) {
                        para.put("Guid", data.getValue("Guid") + "");

                        // The request carries only the Guid. The icon that is shown afterwards
                        // follows the reply's Collected flag.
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
                                    // Storing the reply's flag keeps the model in step with the
                                    // icon, so rebinding the same data shows the updated state.
                                    data.setValue("Collected", result.getBoolean("Collected"));
                                } catch (JSONException e) {
                                }
                            }
                            @Override
                            public Boolean onAsyHttpErr(JSONObject object) {
                                // A failed request only shows a network toast and changes neither
                                // the icon nor the model.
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
                    // Share passes the tapped view and the data model to CommonFunctionUtils.
                    new CommonFunctionUtils(context).share(v, data);
                }
            }
        });

        //评论
        fields.get("pinglun").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path goes straight to login, without the toast that collect and share show
                // first.
                if (Database.getUser() == null) {  //未登录时需要先登录
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                } else {
                    // The post's Guid is the id the comment page opens with. When it is blank the
                    // click is ignored.
                    if(!StringUtils.isBlank(data.getValue("Guid") + "")){
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                CommentDetailFragment.newInstance( data.getValue("Guid") + "","/News/listNewsRemarks.json"));
                    }
                }
            }
        });

        // The same helper is reused for the thumbnails and for the header.
        CommonFunctionUtils utils = new CommonFunctionUtils(context);
        try {
            String photoCount = data.getValue("PhotoCount") + "";
            // A PhotoCount such as "1" or "3" loads images into all three views. "0" or a blank
            // value skips loading and leaves the views unchanged.
            if (!StringUtils.isBlank(photoCount) && !photoCount.equals("0")) {
                AsyLoadImage iv1 = (AsyLoadImage) fields.get("photo1");
                AsyLoadImage iv2 = (AsyLoadImage) fields.get("photo2");
                AsyLoadImage iv3 = (AsyLoadImage) fields.get("photo3");

                // The list holds photo1, photo2 and photo3 in that order, which is the order the
                // helper receives them in.
                List<AsyLoadImage> l = new ArrayList<>();
                l.add(iv1);
                l.add(iv2);
                l.add(iv3);
                utils.disPlayImageNoSizeForBasedataModel(9012, l, data, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final TextView tvUserName = (TextView) fields.get("Source"); //发布人
        final TextView tvFromTag = (TextView) fields.get("tv_from_where");

        // Separate try blocks keep a header failure from stopping the source tag step below.
        try {
            final ImageView ivTouXiang = (ImageView) fields.get("SourceUrls");
            // The avatar size is 20dp, converted to pixels through CommonFunction.dp2px for the
            // current screen.
            utils.showHeaderForBaseDataModel(tvUserName, ivTouXiang, data, CommonFunction.dp2px(context, 20));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Source fills the tag only when it is non-blank. Otherwise the tag is removed from
            // the layout with GONE.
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
