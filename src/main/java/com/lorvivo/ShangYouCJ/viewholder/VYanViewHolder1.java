/*
 * Binds one post from a NewsInfoEntity into a list row with a single thumbnail, using the
 * item_v_yan_list_1 layout. getFieldMap names each view by a key, and handleData first runs the
 * base binding, then looks those views up through the inherited fields map. It sets the relative
 * date, topic tag, collection icon, thumbnail, author header and source tag. It also attaches
 * collect, share and comment click handlers that capture the bound data model, so a click acts on
 * the item most recently bound to this row. Each action first checks Database.getUser() and
 * publishes a LoginFragment through BroadcastCenter when no one is signed in.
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
public class VYanViewHolder1 extends ViewHolder {

    /**
     * Used for string resources, toasts and the helper utilities, including inside click handlers
     * that run long after binding returns.
     */
    private Context context;

    /**
     * Hands the row layout and the entity class to the base ViewHolder. The context must be usable
     * later, because handleData and every click handler call into it.
     */
    public VYanViewHolder1(Context context) {
        super(context, R.layout.item_v_yan_list_1, NewsInfoEntity.class);
        this.context = context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * These keys are the names handleData passes to fields.get, so renaming a key on only one side
     * breaks that lookup. Title and Brief are mapped here but are not set again in handleData.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
        fields.put("SourceUrls", R.id.iv_touxiang); // 头像
        fields.put("Source", R.id.tv_from); //发布人
        fields.put("tv_type2", R.id.tv_v_yan_topic_tag); // 话题
        fields.put("tv_from_where", R.id.tv_v_yan_from_tag); // 来源
        fields.put("PublishDate", R.id.tv_time); // 微发布时间
        fields.put("photo", R.id.iv_item_image1); // 缩略图
        fields.put("Title", R.id.tv_item_title1); // 标题内容
        fields.put("Brief", R.id.tv_item_content1); // 摘要
        fields.put("shoucang", R.id.ll_shoucang); // 收藏
        fields.put("pinglun", R.id.ll_pinglun);  // 评论
        fields.put("fenxiang", R.id.ll_fenxiang); // 分享
        fields.put("shoucang_iv",R.id.shoucang_iv);  // 收藏图标

        return fields;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        // The steps below run after the base binding, so for any view it also sets, these values
        // are the ones left showing.
        super.handleData(data);
        // Appending an empty string turns any value, including a non-string one, into text. This
        // date step has no try block, so an exception here leaves handleData before any later step
        // runs.
        String date = data.getValue("PublishDate") + "";
        ((TextView) fields.get("PublishDate")).setText(RelativeDateFormat.format(date));

        // The tag shows a fixed label rather than the topic itself whenever NewsTopicId becomes a
        // non-empty string. Otherwise it is hidden.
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

        // Only the exact text "true" selects the collected icon. A Boolean true qualifies, while
        // "True", "1" or a blank value all fall to the uncollected icon.
        final ImageView ivShouCang = (ImageView) fields.get("shoucang_iv");

        try {
            String shouCang = data.getValue("Collected") + "";
            if (!StringUtils.isBlank(shouCang) && shouCang.equals("true")) { //true 表示已收藏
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
                // With no signed-in user the server is not called; the user gets a toast and is
                // sent to the login page.
                if (Database.getUser() == null) {
                    ToastUtil.showToast(context, context.getString(R.string.login_first));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                } else {
                    Map<String, Object> para = new HashMap<>();

                    // Without a Guid there is nothing to send, so the click does nothing.
                    if (!StringUtils.isBlank(data.getValue("Guid") + "")) {
                        para.put("Guid", data.getValue("Guid") + "");

                        // Posts the Guid to /News/collection.json. The reply's Collected flag, not
                        // the current icon, decides which state is shown afterwards.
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

                                    // Writing the server's flag back into the model lets a later
                                    // rebind of this same data show the new icon without another
                                    // request.
                                    data.setValue("Collected", result.getBoolean("Collected"));
                                } catch (JSONException e) {
                                }

                            }

                            @Override
                            public Boolean onAsyHttpErr(JSONObject object) {
                                // On an error reply only a network message appears, and both the
                                // icon and the stored Collected value stay as they were.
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
                    // Sharing is handed to CommonFunctionUtils with the clicked view and the whole
                    // data model.
                    new CommonFunctionUtils(context).share(v, data);
                }

            }
        });

        //评论
        fields.get("pinglun").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike collect and share, no toast is shown before going to login.
                if (Database.getUser() == null) {  //未登录时需要先登录

                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());

                } else {

                    // The comment page is opened with the post's Guid (sent as the list's ClassId),
                    // together with the remarks list path.
                    if(!StringUtils.isBlank(data.getValue("Guid") + "")){

                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                CommentDetailFragment.newInstance( data.getValue("Guid") + "","/News/listNewsRemarks.json"));
                    }

                }
            }
        });

        // One helper instance serves both the thumbnail step and the header step below.
        CommonFunctionUtils utils = new CommonFunctionUtils(context);
        try {
            String photoCount = data.getValue("PhotoCount") + "";
            // Any count other than blank or "0" loads the thumbnail. Otherwise the image view is
            // cleared, so a reused row does not show the previous item's thumbnail.
            if (!StringUtils.isBlank(photoCount) && !photoCount.equals("0")) {
                AsyLoadImage iv = (AsyLoadImage) fields.get("photo");

                List<AsyLoadImage> l = new ArrayList<>();
                l.add(iv);
                // The single thumbnail view is passed as a one-item list together with the whole
                // data model.
                utils.disPlayImageNoSizeForBasedataModel(9011, l, data, null);
            } else {
                ((AsyLoadImage) fields.get("photo")).setImageDrawable(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final TextView tvUserName = (TextView) fields.get("Source"); //发布人
        final TextView tvFromTag = (TextView) fields.get("tv_from_where");

        // Each remaining step has its own try block, so a failure in the header only prints a
        // stack trace and the source tag is still set.
        try {
            final ImageView ivTouXiang = (ImageView) fields.get("SourceUrls");
            // The header receives the name view, the avatar view and a size of 20dp converted to
            // pixels for the device's screen density.
            utils.showHeaderForBaseDataModel(tvUserName, ivTouXiang, data, CommonFunction.dp2px(context, 20));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The tag repeats Source as text and is hidden when it is blank, so rows without a
            // source leave no empty tag.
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
