/*
 * Keeps each FragmentPagerAdapter page it creates in a SparseArray under its position, and drops
 * it when the page is destroyed. update(position) can then tell a page that is still alive to
 * refresh itself, if it implements UpdateAble.
 */
package com.lorvivo.ShangYouCJ.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter that remembers the live page of each position, so one can be told to update.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface UpdateAble {
        void update();
    }

    /**
     * Holds only the pages the pager keeps alive now; instantiateItem adds them and destroyItem
     * removes them.
     */
    private SparseArray<Fragment> pages = new SparseArray<Fragment>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass gives back the fragment the FragmentManager already holds for this
        // position, or makes one, so both cases are recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pages.remove(position);
    }

    public void update(int position) {
        Fragment fragment = pages.get(position);
        // A position with no live page, or a page that is not UpdateAble, is skipped without
        // error.
        if (fragment instanceof UpdateAble)
            ((UpdateAble) fragment).update();
    }
}
