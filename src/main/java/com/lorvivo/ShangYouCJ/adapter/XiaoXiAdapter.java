/*
 * Shows stored messages in code-built rows of a check box and a title. Editing mode follows
 * BroadcastCenter: a ViSIBLE broadcast turns it on, INVISIBLE turns it off, and each change
 * redraws the list. The set of ticked message ids lives in the adapter rather than in the recycled
 * rows, so a tick follows the message. Each tick or untick is also passed to the GetDelete
 * callback.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivia.yhlib.base.BroadcastCenter;
import com.lorvivo.ShangYouCJ.entity.XiaoXiEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息: one row a stored message, unread ones in bold. While editing (ViSIBLE) each row has a
 * check box; ticking or unticking it reports the message's id. A row drawn again keeps its tick.
 */
public class XiaoXiAdapter extends BaseAdapter implements BroadcastCenter.Reader {
    private Context context;
    private List<XiaoXiEntity> data;
    private GetDelete getDelete;
    private boolean editing;
    /**
     * Ids of the ticked messages; each row's check box is set from this set when it is bound.
     */
    private final Set<Integer> ticked = new HashSet<>();

    public interface GetDelete {
        void getdelete(int position);
    }

    public XiaoXiAdapter(Context context, List<XiaoXiEntity> data) {
        this.context = context;
        this.data = data;
        // Both titles go to readNews, which tells them apart.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.ViSIBLE, this);
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.INVISIBLE, this);
    }

    public void setOnCheckListenner(GetDelete getDelete) {
        this.getDelete = getDelete;
    }

    @Override
    public void readNews(BroadcastCenter.TITLE title, Object content) {
        // Only ViSIBLE turns editing on; the other subscribed title turns it off.
        editing = title == BroadcastCenter.TITLE.ViSIBLE;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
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
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            CheckBox check = new CheckBox(context);
            // A focusable child in a row would take the row's clicks in a ListView, so the check
            // box gives up focus.
            check.setFocusable(false);
            row.addView(check);
            row.addView(new TextView(context));
        }
        final XiaoXiEntity item = data.get(position);
        CheckBox check = (CheckBox) row.getChildAt(0);
        // A recycled row still holds the listener of the message it showed before. Clearing it
        // first keeps the setChecked below from adding or removing that old message's id and
        // reporting it.
        check.setOnCheckedChangeListener(null);
        // Sets the box from the set, not from the recycled view, so a message keeps its tick after
        // scrolling.
        check.setChecked(ticked.contains(item.getId()));
        check.setVisibility(editing ? View.VISIBLE : View.GONE);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    ticked.add(item.getId());
                else
                    ticked.remove(item.getId());
                // The callback gets the message id on both tick and untick; it must check the set
                // or keep its own count to tell which.
                if (getDelete != null)
                    getDelete.getdelete(item.getId());
            }
        });
        TextView title = (TextView) row.getChildAt(1);
        title.setText(item.getTitle());
        // Unread messages are bold and read ones normal; passing null keeps the default font
        // family.
        title.setTypeface(null, item.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        return row;
    }
}
