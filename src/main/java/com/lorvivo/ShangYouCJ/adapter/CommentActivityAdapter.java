/*
 * Fills a ListView of activity comments from BaseDataModel rows, reading UserName, PostDate,
 * Brief, PraiseCount, HeadPhoto, Guid and Praised by key. getView reuses row views through a
 * Holder kept in the view tag, and it wires the like icon to praised. praised posts the comment's
 * Guid to the remarkPraise endpoint. When the reply carries a count, praised writes the new
 * Praised flag and PraiseCount back into the same model object, updates the row's icon, text and
 * color, and calls notifyChanged on the model.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.View.RoundImageView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivityAdapter extends BaseAdapter {
    private Context context;
    private List<BaseDataModel> data;
    private CommonFunctionUtils utils;

    public CommentActivityAdapter(Context context, List<BaseDataModel> data) {
        this.context = context;
        this.data = data;
        utils = new CommonFunctionUtils(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return data == null ? 0 : data.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_comments, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else{
            holder = (Holder) convertView.getTag();
        }
        // Each value is joined to an empty string before display, so a non-String value is shown
        // through its toString and a null value as the text null.
        if (data.size() > 0) {
            holder.userName.setText("" + data.get(position).getValue("UserName"));
            holder.commentDate.setText("" + data.get(position).getValue("PostDate"));
            holder.Brief.setText("" + data.get(position).getValue("Brief"));
            holder.commentPraiseCount.setText("" + data.get(position).getValue("PraiseCount"));
            // The avatar is loaded only when HeadPhoto has text, at 30dp converted to pixels.
            // Otherwise the default user icon is set, which also replaces any avatar left on a
            // recycled row.
            if (!StringUtils.isBlank("" + data.get(position).getValue("HeadPhoto"))) {
                new CommonFunctionUtils(context).showHeader(holder.headerImageView,
                        "" + data.get(position).getValue("HeadPhoto"), CommonFunction.dp2px(context, 30));
            } else {
                holder.headerImageView.setImageResource(R.mipmap.ic_default_user);
            }
            // The like click is wired only for comments that have a Guid, since praised sends
            // nothing without one. finalHolder lets the anonymous listener reach this row's views.
            if (!("" + data.get(position).getValue("Guid")).equals("")) {
                final Holder finalHolder = holder;
                holder.Praised.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        praised(data.get(position),finalHolder.Praised,
                                finalHolder.commentPraiseCount);
                    }
                });
            }
            // The icon follows the model's Praised flag, which must be a Boolean whenever it is
            // not the empty string.
            if (!data.get(position).getValue("Praised").equals("")){
             if((Boolean)data.get(position).getValue("Praised")) {
                isPraised = true;
                holder.Praised.setImageResource(R.mipmap.likesel);
            } else {
                 isPraised = false;
                 holder.Praised.setImageResource(R.mipmap.like);
            }}
        }
        return convertView;
    }
    private String Guid;

    /**
     * One field serves the whole adapter, and it is overwritten by whichever row was bound last.
     */
    private boolean isPraised = false;
    /**
     * Only the Guid is sent, and the server's reply decides whether the comment is now praised, so
     * the same call both likes and unlikes.
     */
    private void praised(final BaseDataModel data, final ImageView imageView, final TextView tvCount) {
        if (!("" + data.getValue("Guid")).equals("")) {
            Map<String, Object> par = new HashMap<>();
            par.put("Guid", "" + data.getValue("Guid"));
            new AsyHttp(context, par, new AsyHttp.IPostCallback() {
                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    return null;
                }

                public void onAsyHttpProgress(int percent) {
                }

                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    // The previous count is read from the model, since the text may show "99+",
                    // and is used only when the reply says the comment is no longer praised.
                    int oldCount = 0;
                    if (tvCount != null && !("" + tvCount.getText()).equals("")) {
                        oldCount = Integer.parseInt("" + data.getValue("PraiseCount"));
                    }
                    try {
                        // A reply without PraiseCount changes nothing. Praised is read before any
                        // view or model change, so a missing or non-boolean Praised is caught
                        // below and leaves the row and model as they were.
                        if (json.has("PraiseCount")) {
                            int newCount;
                            if (json.getBoolean("Praised")) {
                                newCount = json.getInt("PraiseCount");
                                // The server count is shown in full up to 99, while the model
                                // keeps the full number. For example, 99 shows "99", and 150 shows
                                // "99+" but stores 150.
                                if (newCount < 100) {
                                    tvCount.setText("" + newCount);
                                } else {
                                    tvCount.setText("99+");
                                }
                                tvCount.setTextColor(context.getResources().getColor(R.color.red_weibo));
                                imageView.setImageResource(R.mipmap.likesel);
                                data.setValue("Praised", true);
                                data.setValue("PraiseCount", newCount);
                            } else {
                                // When not praised, the count is the model's value minus one,
                                // shown as "0" if negative. For example, a count of 0 shows "0"
                                // but stores -1.
                                newCount = oldCount - 1;
                                if (newCount >= 0) {
                                    tvCount.setText("" + newCount);
                                } else {
                                    tvCount.setText("0");
                                }
                                tvCount.setTextColor(context.getResources().getColor(R.color.gray_text));
                                imageView.setImageResource(R.mipmap.like);
                                data.setValue("Praised", false);
                                data.setValue("PraiseCount", newCount);
                            }
                            // notifyChanged is called on the model, not on the adapter, because
                            // the row's views were already set directly above.
                            data.notifyChanged();
                        }
                    } catch (JSONException e) {
                    }
                }
            }).execute("/Activity/remarkPraise.json");
        }
    }

    /**
     * Caches the six child views of item_mine_comments so a recycled row skips the lookups.
     */
    private class Holder {
        TextView commentDate;
        TextView userName;
        TextView Brief;
        ImageView Praised;
        RoundImageView headerImageView;
        TextView commentPraiseCount;

        public Holder(View view) {
            commentDate = (TextView) view.findViewById(R.id.commentsDate);
            userName = (TextView) view.findViewById(R.id.commentsUserName);
            Brief = (TextView) view.findViewById(R.id.commentsContent);
            Praised = (ImageView) view.findViewById(R.id.commentsLike);
            headerImageView = (RoundImageView) view.findViewById(R.id.mineConmentsTouXiang);
            commentPraiseCount = (TextView) view.findViewById(R.id.commentPraiseCount);
        }

    }
}
