/*
 * Fills a ListView of news comments from BaseDataModel rows, with a CheckBox for liking each one.
 * getView reuses row views through a Holder in the view tag, sets the box from the model's Praised
 * value and shows the count in red while it is liked. A user's tap passes the comment's Guid to
 * the listener set through setOnCheckedListener and moves the shown count by one. When nobody is
 * logged in, the box is unchecked again and the login page is published through BroadcastCenter.
 * The ignoreChange flag tells these taps apart from changes made by the code.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.fragment.LoginFragment;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.View.RoundImageView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import java.util.List;

public class CommentNewsAdapter extends BaseAdapter {
    private Context context;
    private List<BaseDataModel> data;
    private CommonFunctionUtils utils;

    public CommentNewsAdapter(Context context, List<BaseDataModel> data) {
        this.context = context;
        this.data = data;
        utils = new CommonFunctionUtils(context);
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comments, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (data.size() > 0) {

            // PraiseCount must be present in the model, because toString is called on it once per
            // bind.
            final String praiseCount = data.get(position).getValue("PraiseCount").toString();

            final Holder finalHolder = holder;
            // The listener is attached before the box is set from the model below, so those
            // setChecked calls would reach it if ignoreChange did not suppress them.
            holder.Praised.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreChange) {
                        if (Database.getUser() == null) {
                            // The revert is wrapped in ignoreChange so that unchecking does not
                            // run this listener a second time.
                            ignoreChange = true;
                            finalHolder.Praised.setChecked(false);
                            ignoreChange=false;
                            ToastUtil.showToast(context, context.getString(R.string.do_after_login));
                            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                        }else{
                            if (getChecked != null) {
                                // The listener gets only the Guid, not the new checked state, and
                                // it is called on both check and uncheck.
                                getChecked.OnChecked(data.get(position).getValue("Guid").toString());
                            }
                            // The count is taken from the text shown and moved by one. For
                            // example, "5" becomes a red "6" on check and a plain "4" on uncheck.
                            // Only the text changes here; the model's PraiseCount and Praised keep
                            // their values.
                            if (!finalHolder.commentPraiseCount.getText().toString().equals("")) {
                                int n = Integer.parseInt(finalHolder.commentPraiseCount.getText().toString());
                                if (isChecked) {
                                    String p = String.valueOf(n + 1);
                                    finalHolder.commentPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + p + "</font>"));
                                } else {
                                    String p = String.valueOf(n - 1);
                                    finalHolder.commentPraiseCount.setText(Html.fromHtml("<font>" + p + "</font>"));
                                }
                            }
                        }
                    }
                }
            });
            // When HeadPhoto is blank, the default icon is set, which also replaces any avatar
            // left on a recycled row.
            if(!StringUtils.isBlank(""+ data.get(position).getValue("HeadPhoto"))){
                utils.showHeader(holder.touxiang, "" + data.get(position).getValue("HeadPhoto"), 50);
            }else{
                holder.touxiang.setImageResource(R.mipmap.ic_default_user);
            }
            holder.userName.setText(data.get(position).getValue("UserName").toString());
            holder.commentDate.setText(data.get(position).getValue("PostDate").toString());
            holder.Brief.setText(data.get(position).getValue("Brief").toString());
            // Praised is compared as text, so both a Boolean true and the string "true" count as
            // liked. Each setChecked is wrapped in ignoreChange so that binding does not fire the
            // listener.
            if (("" + data.get(position).getValue("Praised")).equals("true")) {
                ignoreChange = true;
                holder.Praised.setChecked(true);
                ignoreChange = false;
                holder.commentPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + praiseCount + "</font>"));
            } else {
                ignoreChange = true;
                holder.Praised.setChecked(false);
                ignoreChange = false;
                holder.commentPraiseCount.setText(praiseCount);
            }

        }
        return convertView;
    }

    /**
     * Shared by every row, and true only during the setChecked calls made by the code.
     */
    private boolean ignoreChange = false;


    /**
     * Caches the six child views of item_comments so a recycled row skips the lookups.
     */
    private class Holder {
        TextView commentDate;
        TextView userName;
        TextView Brief;
        CheckBox Praised;
        TextView commentPraiseCount;
        RoundImageView touxiang;

        public Holder(View view) {
            commentDate = (TextView) view.findViewById(R.id.commentsDate);
            userName = (TextView) view.findViewById(R.id.commentsUserName);
            Brief = (TextView) view.findViewById(R.id.commentsContent);
            Praised = (CheckBox) view.findViewById(R.id.commentsLike);
            commentPraiseCount = (TextView) view.findViewById(R.id.commentPraiseCount);
            touxiang = (RoundImageView) view.findViewById(R.id.conmentsTouXiang);
        }

    }

    /**
     * Receives the Guid of each comment a logged-in user likes or unlikes, and may be left null.
     */
    private GetChecked getChecked;

    public void setOnCheckedListener(GetChecked getChecked) {
        this.getChecked = getChecked;

    }

    public interface GetChecked {
        void OnChecked(String data);
    }
}
