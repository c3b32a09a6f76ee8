/*
 * Draws a translucent pill behind the selected tab of a linked TabLayout and slides it between
 * tabs as a ViewPager scrolls. Call setupWithTabLayout first. setupWithViewPager only wires the
 * tab-to-page listeners when a tab layout is already set, and onDraw draws nothing without one.
 * Page-scroll callbacks store the page index and fraction in position and positionOffset, while
 * tab-strip scrolls only invalidate. onDraw then interpolates the tab bounds and maps them into
 * this view's coordinates on every frame.
 */
package com.lorvivo.ShangYouCJ.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A rounded shape drawn behind the selected tab of a TabLayout, following the pager as it
 * scrolls. Lay it over the TabLayout with the same bounds; it takes no touches. It also links
 * the two: a tapped tab turns the pager, and a turned page selects its tab.
 */
public class ShapeIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();
    /**
     * Reused buffers for getLocationInWindow, so that onDraw allocates no arrays per frame.
     */
    private final int[] tabLocation = new int[2];
    private final int[] ownLocation = new int[2];
    private TabLayout tabLayout;
    /**
     * Index of the tab the shape starts from; positionOffset is the 0..1 fraction toward position
     * + 1, as ViewPager reports it.
     */
    private int position;
    private float positionOffset;

    public ShapeIndicatorView(Context context) {
        this(context, null);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ARGB with alpha 0x33 gives white at 51/255, about 20% opacity, so the tab text stays
        // readable on top.
        paint.setColor(Color.parseColor("#33FFFFFF"));
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // getSelectedTabPosition gives -1 when no tab is selected, and the clamp puts the shape on
        // the first tab instead.
        position = Math.max(tabLayout.getSelectedTabPosition(), 0);
        // The tab strip scrolls on its own as well; the shape moves with it.
        tabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                invalidate();
            }
        });
        invalidate();
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // Selecting the pager's current tab now aligns the TabLayout before any page change
            // fires.
            TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (tab != null) {
                tab.select();
            }
        }
        // Read from the pager so that the first draw matches its page.
        position = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {
                position = pos;
                positionOffset = offset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabLayout == null || tabLayout.getChildCount() == 0) {
            return;
        }
        // The TabLayout's first child is the strip holding one view per tab, and each tab's left
        // and right are relative to that strip.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        // getChildAt returns null for an index past the last tab, and then nothing is drawn.
        View tab = strip.getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = strip.getChildAt(position + 1);
        // Both edges are interpolated, so the width changes too. For example, tabs spanning 0..200
        // and 200..320 at offset 0.5 give left 100 and right 260.
        if (next != null && positionOffset > 0) {
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        // From tab-strip coordinates to this view's, whatever their parents.
        tabLayout.getLocationInWindow(tabLocation);
        getLocationInWindow(ownLocation);
        // Window x of the tab layout minus this view's, less the tab layout's horizontal scroll,
        // plus the strip's own left. For example, with both views at x 0, a scroll of 150 and the
        // strip at 0, a tab at 200 is drawn at 50.
        float dx = tabLocation[0] - ownLocation[0] - tabLayout.getScrollX() + strip.getLeft();
        // One sixth of the height is trimmed on every side. A height of 48 gives an inset of 8 and
        // a shape 32 tall, and the radius of 16 makes its ends semicircles.
        float inset = getHeight() / 6f;
        shape.set(left + dx + inset, inset, right + dx - inset, getHeight() - inset);
        float radius = shape.height() / 2;
        canvas.drawRoundRect(shape, radius, radius, paint);
    }
}
