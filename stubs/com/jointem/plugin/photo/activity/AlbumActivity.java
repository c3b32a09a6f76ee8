// Stand-in for the photo-picker plugin's com.jointem.plugin.photo.activity.AlbumActivity: a small
// album picker. It lists the device's images (MediaStore, newest first), lets the user tick up to
// Bimp.max of them, and on "done" leaves the ticked ones in Bimp.tempSelectBitmap and returns
// RESULT_OK; "cancel" or Back returns RESULT_CANCELED and leaves the selection as it was.
// Its views are built in code, so it needs no resources.
package com.jointem.plugin.photo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jointem.plugin.photo.util.Bimp;
import com.jointem.plugin.photo.util.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {

    private static final int COLUMNS = 3;

    private final List<String> paths = new ArrayList<>();
    /**
     * Starts as Bimp.tempSelectBitmap (the same items), so items already picked stay the same
     * objects for the callers.
     */
    private final List<ImageItem> picked = new ArrayList<>();
    private Button done;
    private BaseAdapter adapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picked.addAll(Bimp.tempSelectBitmap);
        loadImages();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText("相册");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(picked);
                setResult(RESULT_OK);
                finish();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);

        final int side = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(AlbumActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
                    ImageView image = new ImageView(AlbumActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setBackgroundColor(Color.LTGRAY);
                    cell.addView(image, new FrameLayout.LayoutParams(side, side));
                    CheckBox box = new CheckBox(AlbumActivity.this);
                    box.setClickable(false);
                    box.setFocusable(false);
                    cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                }
                String path = paths.get(position);
                ImageLoader.getInstance().displayImage("file://" + path, (ImageView) cell.getChildAt(0), options);
                ((CheckBox) cell.getChildAt(1)).setChecked(indexOf(path) >= 0);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        grid.setEmptyView(empty);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout body = new FrameLayout(this);
        body.addView(grid);
        body.addView(empty);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showCount();
    }

    /**
     * The paths of the device's images, newest first. Nothing is listed when the media store
     * cannot be read.
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private int indexOf(String path) {
        for (int i = 0; i < picked.size(); i++) {
            if (path.equals(picked.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(String path) {
        int index = indexOf(path);
        if (index >= 0) {
            picked.remove(index);
        } else if (picked.size() < Bimp.max) {
            ImageItem item = new ImageItem();
            item.setImagePath(path);
            picked.add(item);
        } else {
            Toast.makeText(this, "最多只能选择" + Bimp.max + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        done.setText("完成(" + picked.size() + "/" + Bimp.max + ")");
    }
}
