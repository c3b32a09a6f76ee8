/*
 * Supplies the pages of a news ViewPager. getItem builds a new NewsInfoMainFragment for the title
 * entity at that index, and getPageTitle shows that entity's name. The page count comes from the
 * size of list, not titleList, so titleList must be at least that long. getItem never returns the
 * fragments held in list.
 */
package com.lorvivo.ShangYouCJ.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorvivo.ShangYouCJ.base.BaseFragmentPagerAdapter;
import com.lorvivo.ShangYouCJ.base.BasePageFragment;
import com.lorvivo.ShangYouCJ.entity.NewsListEntity;
import com.lorvivo.ShangYouCJ.fragment.NewsInfoMainFragment;

import java.util.List;

/**
 * The adapter whose pages are {@link NewsInfoMainFragment} instances, one per news title
 */
public class MainHomePagerAdapter extends BaseFragmentPagerAdapter {

    private FragmentManager fm;
    private List<NewsListEntity> titleList;
    private List<BasePageFragment> list;

    public MainHomePagerAdapter(FragmentManager fm, List<NewsListEntity> titleList, List<BasePageFragment> list) {
        super(fm);
        this.fm = fm;
        this.titleList = titleList;
        this.list = list;
    }

    @Override
    public Fragment getItem(int i) {
        return NewsInfoMainFragment.newIntance(titleList.get(i));
    }


    @Override
    public int getCount() {
        // A null list gives zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position).getName();
    }

    public void update(int position) {
        super.update(position);
    }
}
