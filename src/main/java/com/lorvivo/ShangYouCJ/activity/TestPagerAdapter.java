/*
 * Fragment pager adapter for the drag demo: the page count follows the fragment list, and each
 * page title is read from the parallel title list at the same index.
 */
package com.lorvivo.ShangYouCJ.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorvivo.ShangYouCJ.base.BaseFragmentPagerAdapter;
import com.lorvivo.ShangYouCJ.base.BasePageFragment;

import java.util.List;

public class TestPagerAdapter extends BaseFragmentPagerAdapter {

    private List<String> titleList;
    private List<BasePageFragment> list;
    private FragmentManager fm;

    public TestPagerAdapter(FragmentManager fm, List<String> titleList, List<BasePageFragment> list) {
        super(fm);
        this.fm = fm;
        this.titleList = titleList;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new TestFragment on each call; the stored fragment list is used only for
        // getCount.
        TestFragment f = TestFragment.newIntance();
        return f;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title list needs at least getCount entries, otherwise get throws
        // IndexOutOfBoundsException.
        return titleList.get(position);
    }

    @Override
    public void update(int position) {
        super.update(position);
    }
}
