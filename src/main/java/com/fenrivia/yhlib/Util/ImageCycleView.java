/*
 * Builds a ViewPager with a caption bar overlaid at its bottom, which holds the caption text and
 * the dot row. loadData fills three index-aligned sets: mInfos, mPages and one dot per page.
 * showPage reads them for a position. A single posted Runnable advances the pager; startCycle
 * reposts it after every page change and on attach, and detaching removes it.
 */
package com.fenrivia.yhlib.Util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: one page per ImageInfo, with the page's text as caption and a dot per page
 * along the bottom. With more than one page it moves on to the next every few seconds while it is
 * on screen, and from the last page back to the first.
 */
public class ImageCycleView extends LinearLayout {
    /**
     * Delay in milliseconds, passed to postDelayed.
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private TextView mCaption;
    private LinearLayout mDots;
    /**
     * Index i in mInfos, mPages and the children of mDots describes the same page.
     */
    private List<ImageInfo> mInfos = new ArrayList<ImageInfo>();
    private List<View> mPages = new ArrayList<View>();
    private OnPageClickListener mOnPageClickListener;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mPages.size() > 1) {
                // Wraps around: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
            }
        }
    };

    public ImageCycleView(Context context) {
        super(context);
        init(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        FrameLayout frame = new FrameLayout(context);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager = new ViewPager(context);
        frame.addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x66000000);
        // 8 dp converted to pixels with the screen density.
        int padding = (int) (8 * density);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        mCaption = new TextView(context);
        mCaption.setTextColor(Color.WHITE);
        mCaption.setSingleLine();
        mCaption.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(mCaption, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDots = new LinearLayout(context);
        bar.addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        frame.addView(bar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        // Restarting the timer here also holds off the next automatic move for a full delay after
        // the user swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
                startCycle();
            }
        });
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
    }

    /**
     * Replaces the pages. Each page's view comes from callBack, once per page, and a tap on it
     * reports that page's ImageInfo.
     */
    public void loadData(List<ImageInfo> infos, LoadImageCallBack callBack) {
        // The list is copied, so later changes to the caller's list do not reach the pager.
        mInfos = new ArrayList<ImageInfo>(infos);
        mPages = new ArrayList<View>();
        // Old dots are removed and the page list is replaced, so a reload does not keep the
        // previous pages.
        mDots.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (final ImageInfo info : mInfos) {
            ImageView page = callBack.loadAndDisplay(info);
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) {
                        mOnPageClickListener.onClick(v, info);
                    }
                }
            });
            mPages.add(page);

            View dot = new View(getContext());
            // Each dot has its own drawable, so showPage can colour one dot without changing the
            // rest.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams((int) (6 * density), (int) (6 * density));
            lp.leftMargin = (int) (4 * density);
            mDots.addView(dot, lp);
        }
        // A fresh adapter makes the ViewPager drop the previous page views.
        mViewPager.setAdapter(new CyclePagerAdapter());
        // Sets the caption and dot colours for page 0 directly instead of waiting for a page
        // change.
        showPage(0);
        startCycle();
    }

    /**
     * Shows the caption of the page at position and marks its dot.
     */
    private void showPage(int position) {
        // An empty list leaves no dots, so only the caption needs clearing.
        if (position >= mInfos.size()) {
            mCaption.setText("");
            return;
        }
        // Concatenating with "" turns any Object caption into text; a null caption shows as the
        // text "null".
        mCaption.setText("" + mInfos.get(position).text);
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) mDots.getChildAt(i).getBackground();
            // The cast relies on loadData giving every dot a GradientDrawable background.
            shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
        }
    }

    private void startCycle() {
        // Removing first keeps at most one move pending, however often this is called.
        removeCallbacks(mCycleTask);
        if (mPages.size() > 1) {
            postDelayed(mCycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching, so the carousel does not move while it is off screen.
        removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    private class CyclePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position reuses the one view made in loadData; destroyItem removes it from the
            // container so it can be added again later.
            View page = mPages.get(position);
            container.addView(page, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * One page: image is its image url, text its caption, value whatever the caller keeps with it
     * (e.g. the item's raw JSON).
     */
    public static class ImageInfo {
        public Object image;
        public Object text;
        public Object value;

        public ImageInfo(Object image, Object text, Object value) {
            this.image = image;
            this.text = text;
            this.value = value;
        }
    }

    public interface OnPageClickListener {
        void onClick(View imageView, ImageInfo imageInfo);
    }

    public interface LoadImageCallBack {
        /**
         * Returns the view showing imageInfo's image.
         */
        ImageView loadAndDisplay(ImageInfo imageInfo);
    }
}
