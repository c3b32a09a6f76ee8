/*
 * Demo screen that builds ten tab titles with matching test fragments and shows them two ways: as
 * a single horizontal row in a custom recycler view, and as tabs bound to a view pager. The same
 * title list feeds both the recycler view and the pager adapter, and the adapter's page count
 * follows the fragment list.
 */
package com.lorvivo.ShangYouCJ.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.base.BasePageFragment;
import com.lorvivo.ShangYouCJ.view.tabLayout.TabLayout;
import com.fenrivia.yhlib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TestDragActivity extends BaseActivity {

    private TabLayout dragTabLayout;
    private TestRecyleView recyclerView;
    private List<String> titleList;
    private List<BasePageFragment> fragmentList;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_drag);

        dragTabLayout = (TabLayout) findViewById(R.id.dragTabLayout);
        recyclerView = (TestRecyleView) findViewById(R.id.recyclerView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);


        init();
    }

    private void init() {

        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();

        // Produces titles Tab0 through Tab9, each paired with a fragment at the same index.
        for (int i = 0; i < 10; i++) {
            titleList.add("Tab" + i);
            fragmentList.add(TestFragment.newIntance());
        }

        // One span laid out horizontally gives a single scrolling row.
        StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.setTitleList(titleList);

        TestPagerAdapter adapter = new TestPagerAdapter(getSupportFragmentManager(), titleList, fragmentList);
        viewPager.setAdapter(adapter);
        // The tabs are bound to the pager first, then filled from the adapter, so the adapter must
        // already be set on the pager.
        dragTabLayout.setupWithViewPager(viewPager);
        dragTabLayout.setTabsFromPagerAdapter(adapter);
        dragTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.blue));
        // scrollable tab mode
        dragTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


    }


}
