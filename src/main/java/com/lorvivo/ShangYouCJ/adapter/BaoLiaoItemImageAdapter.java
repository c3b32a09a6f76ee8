/*
 * Shows one image per path in its list, in the shared image-list row layout with its delete button
 * hidden. A relative path is loaded from the app's host, and a tapped image reports its position
 * to the listener.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrivia.yhlib.base.AsyHttp;
import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.ImageLoaderConfig;

import java.util.List;

/**
 * The photos of one tip-off in a row; a tap reports the photo's position.
 */
public class BaoLiaoItemImageAdapter extends RecyclerView.Adapter<BaoLiaoItemImageAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<String> mDatas;
    private OnItemClick onItemClick;

    public BaoLiaoItemImageAdapter(Context context, List<String> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; it is read as given on each call.
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.fragment_imagelist, viewGroup, false);
        // The row layout carries a delete button, which this read-only list hides.
        view.findViewById(R.id.ib_delete).setVisibility(View.GONE);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.imvPicShow);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        String url = mDatas.get(position);
        // A path starting with "/" is put after AsyHttp.Host; any other string is loaded as it
        // stands.
        ImageLoaderConfig.displayImageUrl(url.startsWith("/") ? AsyHttp.Host + url : url, viewHolder.mImg, null);
        // Each bind sets a new listener holding this bind's position. The listener field is read
        // at tap time, so setOnClickListener can be called after binding.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null)
                    onItemClick.onClick(v, position);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnClickListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onClick(View v, int position);
    }
}
