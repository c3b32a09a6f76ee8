/*
 * Lists rule entities for a ListView, building each row in code as a horizontal LinearLayout of
 * two TextViews. A recycled row is filled again instead of being rebuilt; its first text shows the
 * brief and the second the points.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.entity.JiFenGuiZeEntity;

import java.util.List;

/**
 * 积分规则: one row a rule, its brief and the points it gives.
 */
public class JiFenGuiZeAdapter extends BaseAdapter {
    private Context context;
    private List<JiFenGuiZeEntity> data;

    public JiFenGuiZeAdapter(Context context, List<JiFenGuiZeEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem and getView still need a real list.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to be a row built below, with the brief at child 0 and the
        // points at child 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            TextView brief = new TextView(context);
            // Width 0 with weight 1 lets the brief take all the room left, pushing the points to
            // the right end.
            row.addView(brief, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        JiFenGuiZeEntity entity = data.get(position);
        ((TextView) row.getChildAt(0)).setText(entity.getBrief());
        ((TextView) row.getChildAt(1)).setText("+" + entity.getCoin());
        return row;
    }
}
