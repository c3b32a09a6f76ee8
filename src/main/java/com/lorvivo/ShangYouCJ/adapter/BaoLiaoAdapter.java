/*
 * Shows a list of picked images in a RecyclerView, one row per ImageItem, each with a delete
 * button. The list passed in is held by reference. A tap on a row's delete button only reports
 * that row's position to the listener set through setOnClickListener, and does nothing when no
 * listener is set.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorvivo.ShangYouCJ.R;
import com.jointem.plugin.photo.util.ImageItem;

import java.util.List;

public class BaoLiaoAdapter extends RecyclerView.Adapter<BaoLiaoAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<ImageItem> mDatas;

    public BaoLiaoAdapter(Context context, List<ImageItem> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.fragment_imagelist, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Child views are looked up once per inflated row and cached in the holder, so binding
        // does not call findViewById again.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.imvPicShow);
        viewHolder.imageButton = (ImageButton) view.findViewById(R.id.ib_delete);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The row shows the item's bitmap. Its click listener is replaced on every bind and
        // captures the position of this bind.
        viewHolder.mImg.setImageBitmap(mDatas.get(position).getBitmap());
        viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getViewPosition != null) {
                    getViewPosition.onCLick(position);
                }
            }
        });
    }

    /**
     * Holds the image view and delete button found in onCreateViewHolder; the constructor itself
     * sets neither field.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageButton imageButton;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    private GetViewPosition getViewPosition;

    public void setOnClickListener(GetViewPosition getViewPosition) {
        this.getViewPosition = getViewPosition;
    }

    public interface GetViewPosition {
        void onCLick(int position);
    }

}
