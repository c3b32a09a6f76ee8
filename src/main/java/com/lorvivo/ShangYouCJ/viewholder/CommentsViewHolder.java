/*
 * Binds one comment row, showing the author's head photo and a praise checkbox with its count.
 * handleData calls super.handleData, loads HeadPhoto through CommonFunctionUtils.showHeader, then
 * syncs the checkbox with the Praised value and colours the count red when praised. The
 * ignoreChange flag is shared between that sync and the change listener, so checkbox changes made
 * by code do not count as user praises. A user toggle sends the comment's Guid to
 * /News/remarkPraise.json and moves the shown count up or down by one without waiting for the
 * reply.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.CommentsEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.View.RoundImageView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *
 *               Comments viewholder
 *
 *               send a praise for a comment to the server
 *
 *
 *          Set a listener for when checkBox's state changed
 *
 *            Set a flag to indicate whether is in "ignoreChange" state
 * </pre>
 */

public class CommentsViewHolder extends ViewHolder {
    private Context context;
    /**
     * Set to true only around setChecked calls made in handleData. While it is true, a change
     * listener still attached from an earlier bind skips the request and the count change.
     */
    private boolean ignoreChange = false;

    public CommentsViewHolder(Context context) {
        super(context, R.layout.item_comments, CommentsEntity.class);
        this.context = context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
        fields.put("UserName", R.id.commentsUserName);
        fields.put("PostDate", R.id.commentsDate);
        fields.put("Brief", R.id.commentsContent);
        fields.put("PraiseCount", R.id.commentPraiseCount);
        // The checkbox is stored under the key "a"; handleData fetches it by that key.
        fields.put("a", R.id.commentsLike);
        fields.put("head", R.id.conmentsTouXiang); //用户头像
        return fields;
    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);

        //头像处理
        try {
            // A blank value skips the head photo entirely, so the image view keeps what it showed
            // before.
            String str = "" + data.getValue("HeadPhoto");
            if (!StringUtils.isBlank(str)) {
                //用户头像
                CommonFunctionUtils util = new CommonFunctionUtils(context);
                //圆角头像
                RoundImageView headerImagevw = (RoundImageView) fields.get("head");
                // The photo value is read again from the model and passed on with the number 50.
                util.showHeader(headerImagevw, "" + data.getValue("HeadPhoto"), 50);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        final CheckBox cb_Praised = (CheckBox) fields.get("a");
        final TextView tv_praiseCount = (TextView) fields.get("PraiseCount");

        try {
            // A null Praised value throws here; the catch prints it and leaves the checkbox as it
            // was.
            if (data.getValue("Praised").toString().equals("true")) {
                // The box and the count colour change only when the box differs from Praised. For
                // example, with Praised "true" and the box unchecked, it is checked and the
                // current count is wrapped in a red font tag.
                if (!cb_Praised.isChecked()) {
                    // setChecked runs before this bind's listener is attached, so any listener
                    // from a previous bind would fire with its old data; raising the flag first
                    // stops that.
                    ignoreChange = true;
                    cb_Praised.setChecked(true);
                    ignoreChange = false;
                    // The count shown at this moment is re-rendered through Html.fromHtml so it
                    // appears in red.
                    tv_praiseCount.setText(Html.fromHtml("<font color=\"red\">" + tv_praiseCount.getText() + "</font>"));
                }
            } else {
                if (cb_Praised.isChecked()) {
                    ignoreChange = true;
                    cb_Praised.setChecked(false);
                    ignoreChange = false;
                    // An unstyled font tag removes the red colour when the box is unchecked.
                    tv_praiseCount.setText(Html.fromHtml("<font>" + tv_praiseCount.getText() + "</font>"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind, so it captures this bind's data, checkbox and
        // count view.
        cb_Praised.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!ignoreChange) {

                    // The request goes out before the count is adjusted, and its reply is not
                    // used, so the shown count changes even if the server call fails.
                    praiseComment(data.getValue("Guid").toString());

                    //控制点赞数
                    if (!tv_praiseCount.getText().toString().equals("")) {
                        int n = Integer.parseInt(tv_praiseCount.getText().toString());
                        if (isChecked) {
                            // For example, a count of "12" becomes a red "13" when checked and a
                            // plain "11" when unchecked.
                            String p = String.valueOf(n + 1);
                            tv_praiseCount.setText(Html.fromHtml("<font color=\"red\">" + p + "</font>"));
                        } else {
                            String p = String.valueOf(n - 1);
                            tv_praiseCount.setText(Html.fromHtml("<font>" + p + "</font>"));
                        }
                    }

                }

            }
        });


    }

    //点赞服务器请求
    private void praiseComment(String guid) {
        Map<String, Object> para = new HashMap<String, Object>();

        // A blank guid sends nothing; the map is filled and posted only otherwise.
        if (!StringUtils.isBlank(guid)) {
            para.put("Guid", guid);
            // This request passes a null context, and its callbacks do nothing with the response.
            new AsyHttp(null, para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    return null;
                }

                @Override
                public void onAsyHttpProgress(int mProgress) {

                }
            }).execute("/News/remarkPraise.json");
        }
    }


}
