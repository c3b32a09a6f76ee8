/*
 * Lets a ListView show data models through NewsInfoViewHolder1, which builds and fills each row's
 * view. A recycled row is filled again through the holder kept on it.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrivia.yhlib.base.BaseDataModel;
import com.lorvivo.ShangYouCJ.viewholder.NewsInfoViewHolder1;

import java.util.List;

/**
 * 相关新闻: the related news of an article, in the rows of the news lists.
 */
public class RelatedNewsAdapter extends BaseAdapter {
    private Context context;
    private List<BaseDataModel> data;

    public RelatedNewsAdapter(Context context, List<BaseDataModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list must not be null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Makes a new holder for a fresh row; for a recycled row it uses the object in the view's
        // tag, which must be that row's NewsInfoViewHolder1.
        NewsInfoViewHolder1 holder = convertView == null ? new NewsInfoViewHolder1(context)
                : (NewsInfoViewHolder1) convertView.getTag();
        holder.setData(data.get(position));
        return holder.getView();
    }
}
