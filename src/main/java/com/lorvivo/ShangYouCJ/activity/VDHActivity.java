/*
 * Demo screen that fills a custom layout with twenty text items through an inner list adapter; the
 * layout field is bound by annotation injection.
 */
package com.lorvivo.ShangYouCJ.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VDHActivity extends AppCompatActivity {

    private List<String> title;
    @ViewInject(R.id.activity_vdh)
    private VDHLayout vdhLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdh);

        // Injection runs after setContentView, so the annotated view exists in the hierarchy when
        // it is looked up.
        x.view().inject(this);

        title = new ArrayList<>();
        // Produces the labels Item 0 through Item 19, which the adapter reads by position.
        for (int i = 0; i < 20; i++) {
            title.add("Item " + i);
        }
        Adapterr adapterr = new Adapterr();
        vdhLayout.setAdapter(adapterr);
    }

    private class Adapterr extends BaseAdapter {

        @Override
        public int getCount() {
            return title.size();
        }

        @Override
        public Object getItem(int position) {
            return title.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh layout and text view on every call and does not reuse convertView.
            View layout = new LinearLayout(VDHActivity.this);
            TextView tv = new TextView(VDHActivity.this);
            tv.setText(title.get(position));
            tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv.setBackgroundColor(Color.parseColor("#44ff0000"));
            // 50 px of padding on every side around each label.
            tv.setPadding(50,50,50,50);

            ((LinearLayout)layout).addView(tv , new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            return layout;
        }
    }

}
