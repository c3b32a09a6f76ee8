/*
 * Shows a swipe-menu list of favourites loaded from "/News/myCollection.json", with an edit mode
 * that the title bar's right text switches on and off. Swiping a row offers one delete button,
 * which posts the row's ClassId as Guid to a collection endpoint chosen by its ClassName and then
 * reloads the list. Tapping a row fetches the full news or activity model by ClassId and opens its
 * detail fragment. In edit mode, ib_delete collects rows whose isChecked value reads "true" and
 * sends one request per row. The flag field is the state shared by the title click handler,
 * doRefesh and deleteCollection.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.ActivityInfoEntity;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.interface_.OnEditStatusChangListener;
import com.lorvivo.ShangYouCJ.viewholder.WoDeShouCangHolder;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseSwipeMenuListView;
import com.fenrivia.yhlib.Ui.swipemenu.OnMenuItemClickListener;
import com.fenrivia.yhlib.Ui.swipemenu.SwipeMenu;
import com.fenrivia.yhlib.Ui.swipemenu.SwipeMenuCreator;
import com.fenrivia.yhlib.Ui.swipemenu.SwipeMenuItem;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;
import com.fenrivia.yhlib.interface_.OnLoadDataCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShouCangFragment extends PopFragment {

    /**
     * 0 means normal mode and 1 means edit mode. The title click toggles it, deleteCollection
     * resets it to 0, and doRefesh turns it into view state.
     */
    private int flag = 0; //选择器标记
    private WoDeShouCangHolder mHolder;

    private boolean isEdit = false;
    @ViewInject(R.id.shoucang_listview)
    private BaseSwipeMenuListView swipeMenuListView; //显示收藏夹的listView

    @ViewInject(R.id.ib_delete)
    private ImageButton ib_delete;

    private String guid;

    public static ShouCangFragment newInstance() {
        ShouCangFragment f = new ShouCangFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be injected before initData runs, because initData uses swipeMenuListView
        // and ib_delete straight away. initTitleView runs after it and sets rightText to 编辑 again.
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_shoucang);
        x.view().inject(this, view);
        initData();
        initTitleView();
        return view;
    }

    private void initData() {

        Map<String, Object> para = new HashMap<>();
        swipeMenuListView.setPara(para);
        swipeMenuListView.setAction("/News/myCollection.json");
        swipeMenuListView.setViewHolder(new WoDeShouCangHolder(getContext()));
        // rightText, the edit toggle, is shown only when a load succeeds and returns rows. A
        // failed or empty load hides it, so edit mode cannot be entered on an empty list.
        swipeMenuListView.setOnLoadDataCompleteListener(new OnLoadDataCompleteListener() {
            @Override
            public void onLoadDataComplete(boolean isSuccessed, boolean hasData) {
                if(isSuccessed&&hasData){
                    rightText.setVisibility(View.VISIBLE);
                }else{
                    rightText.setVisibility(View.INVISIBLE);
                }
            }
        });
        // flag is still 0 here, so the list starts with pull-to-refresh on and ib_delete gone.
        doRefesh();

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // Only rows of view type 0 get a menu item. Any other view type gets an empty
                // swipe menu.
                switch (menu.getViewType()) {
                    case 0:
                        SwipeMenuItem item = new SwipeMenuItem(
                                getActivity());
                        item.setBackground(R.color.collection_delete);
                        // The 90 dp width is converted to pixels for the current screen density.
                        item.setWidth(CommonFunction.dp2px(getActivity(), 90));
                        item.setIcon(R.mipmap.ic_delete);
                        menu.addMenuItem(item);
                        break;
                }

            }
        };

        swipeMenuListView.setMenuCreator(creator);
        swipeMenuListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                //判断item 按钮 事件
                switch (index) {
                    // Index 0 is the only item the creator adds, the delete button.
                    case 0:
                        //删除当前item项
                        String className = "" + swipeMenuListView.getDataSource().get(position).getValue("ClassName");
                        if (!StringUtils.isBlank(className)) {
                            String url = "";
                            // NewsInfo rows map to "/News/collection.json" and Activity rows to
                            // "/Activity/collection.json". Any other class name leaves url empty,
                            // so no request is made.
                            if (className.equals("com.servnce.framework.cesplat.news.model.NewsInfo")) {
                                url = "/News/collection.json";
                            } else if (className.equals("com.shangbao.caijing.model.Activity")) {
                                url = "/Activity/collection.json";
                            }
                            if (!StringUtils.isBlank(url)) {
                                if (!StringUtils.isBlank("" + swipeMenuListView.getDataSource().get(position).getValue("ClassId"))) {
                                    // This stores the id in the guid field, which is read nowhere
                                    // else in this class.
                                    guid = "" + swipeMenuListView.getDataSource().get(position).getValue("ClassId");
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("Guid", guid);
                                    new AsyHttp(getContext(), params, new AsyHttp.IPostCallback() {
                                        @Override
                                        public void onAsyHttpSuccess(JSONObject json) {
                                            // Re-runs the list load, so the displayed rows match
                                            // the server after the request.
                                            swipeMenuListView.onRefresh();
                                        }

                                        @Override
                                        public Boolean onAsyHttpErr(JSONObject json) {
                                            showToash(getString(R.string.network_can_not_work));
                                            return false;
                                        }

                                        @Override
                                        public void onAsyHttpProgress(int percent) {

                                        }
                                    }).execute(url);
                                }
                            }
                        }
                        break;

                }
            }
        });
        swipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is taken as one past the data index. For example, a tap on the
                // first data row arrives as 1 and reads element 0.
                BaseDataModel baseDataModel = swipeMenuListView.getDataSource().get(position - 1);

                if (("" + baseDataModel.getValue("ClassName")).equals("com.servnce.framework.cesplat.news.model.NewsInfo")) {
                    // The model is fetched by ClassId and delivered through the callback. Success
                    // opens the matching detail screen and failure shows the returned message.
                    BaseDataModel.getModelById(NewsInfoEntity.class, "" + baseDataModel.getValue("ClassId"), new BaseDataModel.GetModeByIdResult() {
                        @Override
                        public void onSuccessed(BaseDataModel model) {
                            navTo(NewsDetailFragment.newInstance(model));
                        }

                        @Override
                        public void onFailed(String noData) {
                            showToash(noData);
                        }
                    });
                } else if (("" + baseDataModel.getValue("ClassName")).equals("com.shangbao.caijing.model.Activity")) {
                    BaseDataModel.getModelById(ActivityInfoEntity.class, "" + baseDataModel.getValue("ClassId"), new BaseDataModel.GetModeByIdResult() {
                        @Override
                        public void onSuccessed(BaseDataModel model) {
                            navTo(HuoDongDetailFragment.newInstance(model));
                        }

                        @Override
                        public void onFailed(String noData) {
                            showToash(noData);
                        }
                    });

                }
            }
        });
    }

    /**
     * This does not reload data; it only applies flag. Edit mode turns off pull-to-refresh, shows
     * ib_delete (clickable again) and labels the toggle 取消. Normal mode reverses all three.
     */
    private void doRefesh() {
        if (flag == 0) {
            swipeMenuListView.setPullRefreshEnable(true);
            ib_delete.setVisibility(View.GONE);
            rightText.setText("编辑");

        } else {
            swipeMenuListView.setPullRefreshEnable(false);
            ib_delete.setVisibility(View.VISIBLE);
            ib_delete.setClickable(true);
            rightText.setText("取消");
        }
    }

    /**
     * The right button is hidden, so rightText is the only control on the title's right side.
     */
    private void initTitleView() {
        title.setText("我的收藏");
        rightText.setText("编辑");
        rightButton.setVisibility(View.INVISIBLE);


        rightText.setClickable(true);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips flag and publishes a matching broadcast: ViSIBLE when entering
                // edit mode and INVISIBLE when leaving it. doRefesh then updates the list,
                // ib_delete and the label.
                if (flag == 0) {
                    BroadcastCenter.publish(BroadcastCenter.TITLE.ViSIBLE, "ssss");
                    flag = 1;
                    doRefesh();
                } else {
                    BroadcastCenter.publish(BroadcastCenter.TITLE.INVISIBLE, "aaaa");
                    flag = 0;
                    doRefesh();

                }

            }
        });

    }

    @Override
    public void setId(String id) {

    }

    public static OnEditStatusChangListener editStatusChangListener;

    @Override

    public BaseDataModel getItem() {
        return null;
    }

    /**
     * xUtils binds this handler to ib_delete through the annotation, and the injection in
     * onCreateView must run first.
     */
    @Event(R.id.ib_delete)
    private void onCLick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:
                List<BaseDataModel> list = new ArrayList<>();
                List<BaseDataModel> source = swipeMenuListView.getDataSource();
                if (source != null && source.size() > 0) {
                    for (BaseDataModel b : source) {
                        // String concatenation means a Boolean true and the string "true" both
                        // match. Any other value, including a missing key, leaves the row
                        // unselected.
                        if (("" + b.getValue("isChecked")).equals("true")) {
                            list.add(b);
                        }
                    }
                }
                if (list.size() > 0) {
                    deleteCollection(list);
                } else {
                    // With nothing checked, no request is sent and ib_delete stops responding to
                    // clicks until edit mode is entered again.
                    ib_delete.setClickable(false);
                }
                // INVISIBLE is published after every click, whether or not any rows were selected.
                BroadcastCenter.publish(BroadcastCenter.TITLE.INVISIBLE, null);
                break;
        }

    }

    /**
     * Sends one request per selected row. Each success triggers its own reload, so three selected
     * rows cause three reloads. The flag reset after the loop runs as soon as the requests are
     * started, not when they finish.
     */
    private void deleteCollection(List<BaseDataModel> list) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> params = new HashMap<>();
            String url = "";
            String className = list.get(i).getValue("ClassName").toString();
            if (className.equals("com.servnce.framework.cesplat.news.model.NewsInfo")) {
                url = "/News/collection.json";
            } else if (className.equals("com.shangbao.caijing.model.Activity")) {
                url = "/Activity/collection.json";
            }
            if (StringUtils.isBlank(className)) {
                return;
            }
            // Concatenation turns a missing ClassId into the text "null" instead of failing.
            params.put("Guid", "" + list.get(i).getValue("ClassId"));
            new AsyHttp(getContext(), params, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    swipeMenuListView.onRefresh();//刷新数据
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    // Failures in this path show no message and leave the list as it is.
                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {

                }
            }).execute(url);
        }

        flag = 0;
        doRefesh();
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }
}
