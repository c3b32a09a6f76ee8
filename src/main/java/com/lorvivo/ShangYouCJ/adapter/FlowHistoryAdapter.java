package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.fenrivia.yhlib.Ui.flowLayout.FlowLayout;
import com.fenrivia.yhlib.Ui.flowLayout.TagAdapter;

import java.util.List;

/**
 * TagAdapter over keyword strings, one TextView per item.
 */
public class FlowHistoryAdapter extends TagAdapter {
    private Context context;
    private List<String> data;

    public FlowHistoryAdapter(Context context, List<String> data) {
        super(data);
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        Holder holder;
        // A view is inflated when parent carries no Holder (TagFlowLayout passes itself), and the
        // layout's root must then be a FlowLayout for the cast. Otherwise the Holder in parent's
        // tag is reused and parent itself is returned.
        if (parent == null || parent.getTag() == null) {
            parent = (FlowLayout) LayoutInflater.from(context).inflate(R.layout.item_gv_keyword, parent, false);
            holder = new Holder(parent);
            parent.setTag(holder);
        } else {
            holder = (Holder) parent.getTag();
        }
        // The text is set only while the list is non-empty.
        if (data.size() > 0) {
            holder.tv.setText(data.get(position));
        }

        return parent;
    }

    private class Holder {
        TextView tv;

        public Holder(View view) {
            tv = (TextView) view.findViewById(R.id.tvKeyWord);
        }
    }
}
