/*
 * Hosts the home screen: a left slide-out drawer, a search popup and a scrollable row of news tabs
 * backed by a ViewPager. onCreateView calls initViews, which binds views, wires the drawer and
 * click handlers, then requests the tab list from "/News/listClass.json". On success the tab list
 * is rebuilt with a fixed headline tab first and a fixed activity tab last. init then creates one
 * page fragment per tab, and initTabViews attaches them to the pager, tab strip and indicator.
 * Building the tabs also updates the launch counter that decides whether the invitation popup is
 * shown.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.MainHomePagerAdapter;
import com.lorvivo.ShangYouCJ.base.BasePageFragment;
import com.lorvivo.ShangYouCJ.entity.NewsListEntity;
import com.lorvivo.ShangYouCJ.view.InvitationPop;
import com.lorvivo.ShangYouCJ.view.SearchCenterPop;
import com.lorvivo.ShangYouCJ.view.ShapeIndicatorView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.fenrivia.yhlib.Fragment.PageFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class HomesFragment extends PageFragment implements View.OnClickListener {
    public static final String CLASSID_TOU_TIAO = "04ec0d343e8840f1a51ff8635b9cb244";
    public static final String CLASSID_QIAN_JIAN = "a2e67bd8e16a4f458cc35148b629e27e";
    public static final String CLASSID_RE_WEN = "04ec0d343e8840f1a51ff8635b9cb244";
    public static final String CLASSID_HUO_DONG = "04ec0d343e8840f1a51ff8635b9cb244";
    public static final String CLASSID_NIU_GU_CUN = "c5c5497c710e486d9ff900782e08f265";
    public static final String CLASSID_V_YAN = "d57a23685f88437c86072bb3e2b553ae";
    public static final String CLASSID_QING_BAO = "806dffac975040d090ea8a15e51e9428";
    /**
     * Tab entities in display order (headline, server tabs, activity); the pager adapter uses it
     * for titles, and init uses it to order the pages.
     */
    private List<NewsListEntity> tabTitleList = null;
    /**
     * Tab entities keyed by display name; a LinkedHashMap keeps insertion order, and a repeated
     * name keeps only the entity stored last under it.
     */
    private Map<String, NewsListEntity> map;
 /**
  * One page fragment per map entry, in the order of tabTitleList; handed to the pager adapter
  * together with tabTitleList.
  */
 private    List<BasePageFragment> basePageFragmentList = null;

    @ViewInject(R.id.action_bar_left_container)
    private RelativeLayout leftRL;
    private RelativeLayout rightRL;
    private DrawerLayout drawer;
    @ViewInject(R.id.nav_left_view)
    private Fragment navLeft;
    private ShapeIndicatorView indicatorView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MainHomePagerAdapter pagerAdapter;

    public static HomesFragment newInstance() {
        HomesFragment f = new HomesFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_homes, container, false);
        initViews(view);
        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews(View v) {
        parentLL = (LinearLayout) v.findViewById(R.id.ll);
        drawer = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        tabLayout = (TabLayout) v.findViewById(R.id.home_tab);
        viewPager = (ViewPager) v.findViewById(R.id.home_viewpager);
        rightRL = (RelativeLayout) v.findViewById(R.id.action_bar_right_container);
        leftRL = (RelativeLayout) v.findViewById(R.id.action_bar_left_container);
        indicatorView = (ShapeIndicatorView) v.findViewById(R.id.home_indicator);
        leftRL.setOnClickListener(this);
        rightRL.setOnClickListener(this);

        // Picks the dark or light pressed-state background for both action-bar buttons from the
        // night-mode setting; it is only read here, so it applies when the view is created.
        if (CommonFunction.nightModel(getActivity()).getNightModeSwitch()) {
            rightRL.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_black_for_color_primary));
            leftRL.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_black_for_color_primary));
        } else {
            rightRL.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_white_for_color_primary));
            leftRL.setBackground(getActivity().getResources().getDrawable(R.drawable.selector_white_for_color_primary));
        }
        // Keeps the right drawer from being swiped open; only the left drawer is meant to open,
        // through the left action-bar button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        initEvents();
        // Lets other screens close the left drawer by publishing ClOSEDRAWER, without needing a
        // reference to this fragment.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.ClOSEDRAWER, new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                drawer.closeDrawer(Gravity.LEFT);
            }
        });
        // Runs last because its success callback builds the tabs into viewPager, tabLayout and
        // indicatorView, which must already be bound.
        initTopBarData();
    }

    private LinearLayout parentLL;
    private SharedPreferences preferences;

    /**
     * Shows the invitation popup only while the stored "count" is still 0, then increments and
     * commits it. So it appears on the first tab build after the preferences are empty, and never
     * again while the count persists.
     */
    private void isFirstLogin() {
        // popHeight falls back to its current value (0 at first) when the platform has no
        // status_bar_height resource.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            popHeight = getResources().getDimensionPixelSize(resourceId);
        }
        preferences = getActivity().getSharedPreferences("count", Context.MODE_WORLD_READABLE);
        int count =  preferences.getInt("count", 0);
        if(count== 0){
            InvitationPop invitationPop = new InvitationPop(getActivity());
            invitationPop.showPopupWindow(parentLL, popHeight);
        }
         SharedPreferences.Editor editor = preferences.edit();
        count++;
        editor.putInt("count",count);
        editor.commit();
    }
    private void initTopBarData() {
        // When offline, no request is made and a warning dialog is shown ("Warning", network
        // unavailable, check and retry), so no tabs are built.
        if (CommonFunction.isConnect(getActivity())) {
            new AsyHttp(getActivity(), null, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    try {

                        // Both the list and the map are rebuilt from scratch on every successful
                        // response, so earlier tabs are not kept.
                        tabTitleList = new ArrayList<NewsListEntity>();


                        List<NewsListEntity> serverTabs = new Gson().fromJson(json.getString("list"), new TypeToken<List<NewsListEntity>>() {
                        }.getType());
                        // The headline tab ("头条") is created locally with only a name, and is
                        // always placed first.
                        NewsListEntity headlinesTab = new NewsListEntity();
                        headlinesTab.setName("头条");

                        tabTitleList.add(headlinesTab);
                        map = new LinkedHashMap<String, NewsListEntity>();
                        map.put(tabTitleList.get(0).getName(), headlinesTab);

                        // With an empty server list nothing after this point runs: no activity tab
                        // and no call to init, so the pager stays without an adapter.
                        if (serverTabs.size() > 0) {
                            for (int i = 0; i < serverTabs.size(); i++) {
                                tabTitleList.add(serverTabs.get(i));
                                map.put(serverTabs.get(i).getName(), serverTabs.get(i));
                            }
                            // The activity tab ("活动") is likewise local and always appended after
                            // the server tabs.
                            NewsListEntity activityTab = new NewsListEntity();
                            activityTab.setName("活动");
                            tabTitleList.add(activityTab);
                            map.put(tabTitleList.get(tabTitleList.size() - 1).getName(), activityTab);
                            init();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAsyHttpProgress(int percent) {

                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    // Failures are only logged; no dialog is shown and the tabs are not built.
                    Log.i("msgg", "json" + json.toString());

                    return null;
                }

            }).execute("/News/listClass.json");
        } else {
            showCommonDialog("警告", "当前网络不可用,请检查网络后重试!");
        }
    }

    /**
     * Creates one NewsInfoMainFragment per map entry, looking up each entity by the name at the
     * same index in tabTitleList. Example: server tabs "A","B" give 4 titles and 4 map entries, so
     * 4 pages. Server tabs "A","A" give 4 titles but 3 map entries, so only the first 3 titles get
     * pages, both "A" pages use the second "A" entity, and the activity tab gets no page.
     */
    private void init() {
        basePageFragmentList = new ArrayList<BasePageFragment>();

        for (int j = 0; j < map.size(); j++) {
            basePageFragmentList.add(NewsInfoMainFragment.newIntance(map.get(tabTitleList.get(j).getName())));
        }
        initTabViews();
    }

    private void initTabViews() {

        // The child fragment manager is used so the pages belong to this fragment rather than the
        // activity.
        pagerAdapter = new MainHomePagerAdapter(getChildFragmentManager(), tabTitleList, basePageFragmentList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Scrollable mode lets any number of tabs fit by scrolling instead of squeezing them to
        // the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The indicator is linked to both the tabs and the pager so that it follows taps and
        // swipes.
        indicatorView.setupWithTabLayout(tabLayout);
        indicatorView.setupWithViewPager(viewPager);

    // The invitation check is tied to a successful tab build, so the counter is incremented every
    // time the tabs are rebuilt.
    isFirstLogin();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Vertical offset in pixels passed to both popups; it is set to the status bar height when the
     * platform provides that resource, and otherwise keeps its current value (0 at first).
     */
    private int popHeight = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left_container:
                // The left button opens the left drawer, the only one left unlocked.
                drawer.openDrawer(Gravity.LEFT);
                break;
            // The right button opens the search popup, anchored on the root layout and offset
            // below the status bar.
            case R.id.action_bar_right_container:

                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");    //获取status_bar_height资源的ID
                if (resourceId > 0) {
                    popHeight = getResources().getDimensionPixelSize(resourceId);
                }
                SearchCenterPop searchCenterPop = new SearchCenterPop(getActivity());
                searchCenterPop.showPopupWindow(parentLL, popHeight);
                break;
        }
    }

    /**
     * The settings item is consumed with no action taken; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //初始化事件
    private void initEvents() {

        // Only onDrawerSlide and onDrawerClosed do work; the other callbacks are empty.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                //传入的是侧滑的view,左侧或者右侧
                View mContent = drawer.getChildAt(0);
                // scale is 1 - slideOffset, so every (1 - scale) below equals slideOffset, from 0
                // (closed) to 1 (fully open).
                float scale = 1 - slideOffset;
                // Only the drawer whose view tag is "LEFT" drives the fade and shift effect.
                if (drawerView.getTag().equals("LEFT")) {
                    // Alpha runs from 0.6 to 1.0: offset 0 gives 0.6, offset 0.5 gives 0.8, and
                    // offset 1 gives 1.0.
                    ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
                    // The content moves right together with the drawer, for example a 300 px
                    // drawer at offset 0.5 shifts the content by 150 px.
                    ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // Re-applies the closed lock on the right drawer every time a drawer finishes
                // closing.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }

        });


    }


    public DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Returns false when the view has not been created yet (drawer is null), instead of querying a
     * missing drawer.
     */
    public boolean getDrawerStatus() {
        if (drawer != null)
            return drawer.isDrawerOpen(Gravity.LEFT);
        return false;
    }
}
