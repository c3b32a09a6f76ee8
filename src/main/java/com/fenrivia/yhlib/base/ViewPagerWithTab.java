/*
 * ViewPagerWithTab builds its own children: a horizontal RadioGroup of tabs along the bottom and a
 * ViewPager filling the space above it. setDataSource rebuilds one RadioButton per item and stores
 * the page views. The adapter then shows pages[i] for tab i, and its count is the number of tab
 * buttons. Two listeners keep the tabs and pages in step: selecting a page checks the tab at the
 * same index, and checking a tab scrolls the pager to that tab's index.
 */
package com.fenrivia.yhlib.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class ViewPagerWithTab extends RelativeLayout {

    RadioGroup tabs;
    ViewPager pageContainer;
    Context mContext;
    private PagerAdapter pagerAdapter;
    private Object[] tabItem;
    private View[] pages;
    TextView container;


    public ViewPagerWithTab(Context context) {
        super(context);
        init();
    }

    public ViewPagerWithTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        removeAllViews();
        tabs = new RadioGroup(getContext());
        // The RadioGroup needs an id so the pager can be placed ABOVE it; a random int is used as
        // that id.
        tabs.setId(new Random().nextInt());
        tabs.setOrientation(RadioGroup.HORIZONTAL);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(tabs, p);
        pageContainer = new ViewPager(getContext());
        pageContainer.setId(new Random().nextInt());
        // A height of 0 combined with ALIGN_PARENT_TOP and ABOVE stretches the pager from the top
        // edge down to the tab bar.
        p = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.ABOVE, tabs.getId());
        addView(pageContainer, p);
        // The adapter is created here but is attached only in setDataSource, once tabs and pages
        // exist.
        pagerAdapter = new GalleryAdpter();
        pageContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // The page index is used directly as the tab index, which holds because the adapter's
            // count equals the tab count.
            @Override
            public void onPageSelected(int i) {
                ((RadioButton) tabs.getChildAt(i)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // This finds the checked button's position by its id. Checking a tab from
                // onPageSelected also lands here and asks the pager for the page it already shows.
                for (int j = 0; j < tabs.getChildCount(); j++) {
                    RadioButton btn = (RadioButton) tabs.getChildAt(j);
                    if (btn.getId() == checkedId) {
                        pageContainer.setCurrentItem(j, true);
                        break;
                    }
                }

            }
        });

    }

    public RadioGroup getTabs() {
        return tabs;
    }

    /**
     * A null items array leaves the tabs unchanged. Otherwise it rebuilds one RadioButton per
     * item, and only String items get a label; fg holds the page of each tab, in tab order.
     */
    public void setDataSource(Object[] items, View[] fg) {
        if (items != null) {
            tabs.removeAllViews();
            for (int i = 0; i < items.length; i++) {
                // A null element throws NullPointerException at getClass below.
                Object item = items[i];
                RadioButton btn = new RadioButton(getContext());
                tabs.addView(btn);
                if (item.getClass() == String.class) {
                    btn.setText(item.toString());
                }
            }
            // fg is not checked against items. It needs at least items.length views, and none of
            // them may already have a parent, or the pager's addView will throw.
            pages = fg;
            // Setting the adapter again on each call makes the pager re-read the count and the
            // pages.
            pageContainer.setAdapter(pagerAdapter);
        }
    }

    class GalleryAdpter extends PagerAdapter {
        FragmentActivity context;
        private LayoutInflater mInflater;

        @Override
        public int getCount() {
            // The page count follows the tab buttons, not the length of pages.
            return tabs.getChildCount();
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // The stored view is both added to the pager and returned as the page key, which is
            // why isViewFromObject compares by identity.
            View convertView = pages[position];
            ((ViewPager) view).addView(convertView);

            return convertView;
        }

        /**
         * The removed view stays in pages, so it can be added again when its position comes back
         * into range.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((android.support.v4.view.ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
