/*
 * Renders one of the user's comments: author, date, text, avatar, a praise icon with a capped
 * count, and a selection check box that appears in edit mode. Praise state and count come from the
 * model's Praised and PraiseCount values. Tapping the icon calls praised, which posts the Guid
 * and, on success, updates the icon, the label and the model from the reply. Visibility of the
 * check box follows ViSIBLE broadcasts, and its checked state is mirrored into the model's
 * isChecked value. handleData shares the isEdit and ignoreChange fields with the listeners it
 * installs.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.MyCommentsEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.View.RoundImageView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentViewHolder extends ViewHolder {

    /**
     * Holds the last edit-mode value received from ViSIBLE and starts as false; visibility of the
     * check box changes only when a broadcast value differs from it.
     */
    boolean isEdit = false;
    /**
     * While true, the check box listener does not write isChecked, so setChecked calls made inside
     * that window leave the model untouched.
     */
    private boolean ignoreChange = false;
    private Context context;

    /**
     * Uses item_mine_comments with MyCommentsEntity, and keeps context for colours, the avatar
     * loader and HTTP calls.
     */
    public MyCommentViewHolder(Context context) {
        super(context, R.layout.item_mine_comments, MyCommentsEntity.class);
        this.context=context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * handleData uses "Praised", "mineCbChoose" and "heads" as keys to fetch the praise icon, the
     * check box and the avatar view from fields.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> Fields = new Hashtable<String, Integer>();
        Fields.put("UserName", R.id.commentsUserName);
        Fields.put("PostDate", R.id.commentsDate);
        Fields.put("Brief", R.id.commentsContent);
        Fields.put("PraiseCount",R.id.commentPraiseCount);
        Fields.put("Praised",R.id.commentsLike);
        Fields.put("mineCbChoose",R.id.cbChoosess);
        Fields.put("heads",R.id.mineConmentsTouXiang);
        return Fields;
    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);
        // isPraised becomes true only when Praised has a non-empty string form and casts to true.
        // A null value gives "null" and the cast then throws; the exception is caught, and the
        // icon is left as it was.
        boolean isPraised=false;
        final ImageView ivPraise = (ImageView) fields.get("Praised");
        final TextView tvPraiseCount= (TextView) fields.get("PraiseCount");

        try {
            if (!(data.getValue("Praised") + "").equals("")) {
                isPraised = (boolean) data.getValue("Praised");
            }
            if (isPraised) {
                ivPraise.setImageResource(R.mipmap.likesel);
            } else {
                ivPraise.setImageResource(R.mipmap.like);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The count is shown only when PraiseCount is neither "" nor "0", and values of 100 or
            // more show "99+", so 42 shows "42" and 150 shows "99+". The checks compare the raw
            // value with strings, so a numeric 0 passes them and shows "0". Red text marks a
            // praised comment and gray an unpraised one.
            if (!data.getValue("PraiseCount").equals("") && !data.getValue("PraiseCount").equals("") && !data.getValue("PraiseCount").equals("0")) {
                int praiseCount = Integer.parseInt(data.getValue("PraiseCount") + "");
                if (praiseCount < 100) {
                    tvPraiseCount.setText(praiseCount + "");
                } else {
                    tvPraiseCount.setText("99+");
                }
                if (isPraised) {
                    tvPraiseCount.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    tvPraiseCount.setTextColor(context.getResources().getColor
                            (R.color.gray_text));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final CheckBox cbChoose= (CheckBox) fields.get("mineCbChoose");
        // A new subscription is added on each handleData call. The content must be a Boolean: true
        // makes the check box VISIBLE and false makes it GONE.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.ViSIBLE, new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE type, Object content) {
                if(isEdit!=(boolean)content) {
                    isEdit = (boolean) content;
                    if (isEdit) {cbChoose.setVisibility(View.VISIBLE);

                    } else {
                        cbChoose.setVisibility(View.GONE);
                    }
                }
            }
        });
        ivPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praised(data,ivPraise,tvPraiseCount);
            }
        });
        // The listener writes each checked change into the model's isChecked, except while
        // ignoreChange is set.
        cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!ignoreChange)
                {
                    if (b)
                        data.setValue("isChecked", true);
                    else
                        data.setValue("isChecked", false);
                }
            }
        });
        // The box is first set from Praised with ignoreChange on, so the model is not written. It
        // is then set again from isChecked without that guard, so any change there is written
        // back. Example: Praised "true" and no isChecked leaves the box unchecked and stores
        // isChecked false.
        if(data.getValue("Praised")!=null&&(data.getValue("Praised")+"").equals("true")){
            ignoreChange = true;
            cbChoose.setChecked(true);
            ignoreChange = false;
        }else{
            ignoreChange = true;
            cbChoose.setChecked(false);
            ignoreChange = false;
        }
        if(data.getValue("isChecked")!=null&&(data.getValue("isChecked")+"").equals("true")){
            cbChoose.setChecked(true);
        }else{
            cbChoose.setChecked(false);
        }
        try {
            // The avatar is loaded only when HeadPhoto's string form is not blank; the value 50
            // goes to showHeader unchanged.
            if(!StringUtils.isBlank(data.getValue("HeadPhoto") + "")) {
                CommonFunctionUtils commonFunctionUtils = new CommonFunctionUtils(context);
                RoundImageView commentPhoto = (RoundImageView) fields.get("heads");
                commonFunctionUtils.showHeader(commentPhoto, data.getValue("HeadPhoto") + "", 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing when Guid's string form is empty. It posts Guid to remarkPraise.json, and the
     * view and model change only when the reply contains PraiseCount; the reply's Praised flag
     * picks the branch.
     */
    private void praised(final BaseDataModel data, final ImageView imageView , final TextView tvCount){
        if(!(data.getValue("Guid")+"").equals("")){
            Map<String, Object> par = new HashMap<String, Object>();

            par.put("Guid",data.getValue("Guid")+"");

            new AsyHttp(context, par, new AsyHttp.IPostCallback() {

                @Override
                public void onAsyHttpProgress(int prog) {}


                @Override
                public void onAsyHttpSuccess(JSONObject result) {
                    // old stays 0 when tvCount is null or its text is empty.
                    int old = 0;
                    // The previous count is read from the data model, since the label may show
                    // "99+".
                    if(tvCount!=null&&!(tvCount.getText()+"").equals("")){
                        old=Integer.parseInt(data.getValue("PraiseCount")+"");
                    }

                    try {
                        if (result.has("PraiseCount")){
                            int praiseCount=0;
                            // When praised, the server's count is capped at "99+" as in
                            // handleData. The model gets Praised true and the exact count, which a
                            // later un-praise subtracts from, and this branch uses red_weibo
                            // rather than red.
                            if (result.getBoolean("Praised"))
                            {
                                praiseCount=result.getInt("PraiseCount");
                                if(praiseCount<100){
                                    tvCount.setText(praiseCount+"");
                                }else{
                                    tvCount.setText("99+");
                                }

                                tvCount.setTextColor(context.getResources().getColor(R.color.red_weibo));

                                imageView.setImageResource(R.mipmap.likesel);
                                data.setValue("Praised",true);
                                data.setValue("PraiseCount",praiseCount);

                            }
                            else
                            {
                                // On un-praise the count is the model's minus one, shown no lower
                                // than "0". For example 5 gives 4, while 0 shows "0" but stores
                                // -1.
                                praiseCount=old-1;
                                if(praiseCount>=0){
                                    tvCount.setText(praiseCount+"");
                                }else{
                                    tvCount.setText("0");
                                }
                                tvCount.setTextColor(context.getResources().getColor(R.color.gray_text));

                                imageView.setImageResource(R.mipmap.like);
                                data.setValue("Praised",false);
                                data.setValue("PraiseCount",praiseCount);
                            }
                            // notifyChanged runs after either branch has stored the new Praised
                            // and PraiseCount. A JSONException, for example from a missing
                            // Praised, is swallowed before anything changes.
                            data.notifyChanged();
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject result) {
                    return null;
                }

            }).execute("/News/remarkPraise.json"); //（点赞）
        }
    }


}
