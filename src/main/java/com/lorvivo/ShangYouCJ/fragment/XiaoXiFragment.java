/*
 * Shows the stored message list, opens the detail screen for a tapped message, and lets the user
 * select and delete messages. initView loads the rows from DbHelper into mdata, which the adapter,
 * the click handler and deleteXiaoxi all share, so every change to mdata must be followed by
 * notifyDataSetChanged. Opening a message marks it read in both the database and mdata before
 * navigating. The title's right text toggles an edit mode. In edit mode the adapter's check
 * callback fills positions, and the delete bar then removes those entries from the database and
 * from mdata.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.XiaoXiAdapter;
import com.lorvivo.ShangYouCJ.datamodal.ActivityInfoEntity;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.entity.XiaoXiEntity;
import com.lorvivo.ShangYouCJ.utils.DbHelper;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.ScrListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息模块
 */
public class XiaoXiFragment extends PopFragment implements View.OnClickListener {
    private XiaoXiAdapter adapter;
    private DbHelper dbhelper;
    /**
     * Rows shown by the adapter, newest first as returned by searchDesc; it is replaced by the
     * database result in initView.
     */
    private List<XiaoXiEntity> mdata = new ArrayList<>();
    /**
     * Values reported by the adapter's check callback, each kept at most once; deleteXiaoxi
     * compares them with entity ids, not list indexes.
     */
    private List<Integer> positions = new ArrayList<>();
    /**
     * True while not in edit mode; onClick and deleteXiaoxi flip it together with the title text
     * and the delete bar.
     */
    private Boolean flag = true;

    public static XiaoXiFragment newInstance() {
        XiaoXiFragment fragment = new XiaoXiFragment();
        return fragment;
    }

    @ViewInject(R.id.xiaoXiListView)
    private ScrListView xiaoXiListView;
    @ViewInject(R.id.rlXiaoXiEmpty)
    private RelativeLayout rlXiaoXiEmpty;
    @ViewInject(R.id.llXiaoXiDelete)
    private LinearLayout llXiaoXiDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be injected before initTitle and initView run, because both use the injected
        // list and delete bar.
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_xiao_xi);
        x.view().inject(this, view);
        initTitle(view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already created the adapter, so resuming only redraws the rows from
        // mdata, including any read flags changed since.
        adapter.notifyDataSetChanged();
    }

    /**
     * This screen saves and restores no state; these PopFragment hooks do nothing or return null.
     */
    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    /**
     * 初始化标题栏
     */
    private void initTitle(View v) {
        title.setText("消息");
        rightButton.setVisibility(View.GONE);
        rightText.setText("编辑");
        rightText.setOnClickListener(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        dbhelper = DbHelper.getInstance(getActivity());
        // The result may be null or empty; both cases hide the Edit action so edit mode cannot be
        // entered.
        mdata = dbhelper.searchDesc(XiaoXiEntity.class);
        if (mdata == null || mdata.size() == 0) {
            rightText.setVisibility(View.GONE);
        }
        adapter = new XiaoXiAdapter(getActivity(), mdata);
        // The click and check listeners are attached only when rows were loaded.
        if (mdata != null) {
            xiaoXiListView.setAdapter(adapter);
            xiaoXiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Clicked positions are offset by one against mdata, so clicking position 3
                    // reads mdata.get(2); className selects which entity type is fetched by
                    // classId.
                    String classId = mdata.get(position - 1).getClassId();
                    String className = mdata.get(position - 1).getClassName();
                    if (className.equals("Activity")) {
                        BaseDataModel.getModelById(ActivityInfoEntity.class, classId, new BaseDataModel.GetModeByIdResult() {
                            @Override
                            public void onSuccessed(BaseDataModel model) {
                                int tId = mdata.get(position - 1).getId();
                                // Reloads the stored row so that the read flag is checked against
                                // the database copy, not only the in-memory one.
                                XiaoXiEntity item = dbhelper.searchOne(XiaoXiEntity.class, tId);
                                if (item.isRead() == false) {
                                    item.setRead(true);
                                    // The row is replaced by deleting it by id and saving the
                                    // updated item, and mdata is updated to match so the list
                                    // shows it as read.
                                    dbhelper.deleteCriteria(XiaoXiEntity.class, "id", tId + "");
                                    dbhelper.save(item);
                                    mdata.get(position - 1).setRead(true);
                                    adapter.notifyDataSetChanged();
                                }
                                // Navigation happens whether or not the message was already read;
                                // a failed fetch shows the returned text and stays on the list.
                                navTo(HuoDongDetailFragment.newInstance(model));
                            }

                            @Override
                            public void onFailed(String noData) {
                                showToash(noData);
                            }
                        });

                    } else if (className.equals("NewsInfo")) {
                        BaseDataModel.getModelById(NewsInfoEntity.class, classId, new BaseDataModel.GetModeByIdResult() {
                            @Override
                            public void onSuccessed(BaseDataModel model) {
                                int tId = mdata.get(position - 1).getId();
                                XiaoXiEntity item = dbhelper.searchOne(XiaoXiEntity.class, tId);
                                if (item.isRead() == false) {
                                    item.setRead(true);
                                    dbhelper.deleteCriteria(XiaoXiEntity.class, "id", tId + "");
                                    dbhelper.save(item);
                                    mdata.get(position - 1).setRead(true);
                                    adapter.notifyDataSetChanged();
                                }
                                navTo(NewsDetailFragment.newInstance(model));
                            }

                            @Override
                            public void onFailed(String noData) {
                                showToash(noData);
                            }
                        });
                    } else {
                        // Any className other than Activity or NewsInfo opens nothing.
                        showToash("未知消息类型");
                    }
                }
            });
            adapter.setOnCheckListenner(new XiaoXiAdapter.GetDelete() {
                @Override
                public void getdelete(int position) {
                    // Toggles membership: if the value is absent it is added, otherwise one copy
                    // is removed. For example, [5] with 5 gives [], and [5] with 7 gives [5, 7].
                    int matches = 0;
                    if (positions.size() > 0) {
                        for (Integer i : positions) {
                            if (i == position) {
                                matches += 1;
                            }
                        }
                        if (matches == 0) {
                            positions.add(position);
                        } else {
                            positions.remove((Integer) position);
                        }
                    } else {
                        positions.add(position);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_RightTextView:
                // Entering edit mode shows the delete bar and broadcasts the visible state on the
                // "check" channel; leaving it broadcasts the invisible state and hides the bar.
                if (flag) {
                    rightText.setText("取消");
                    BroadcastCenter.publish(BroadcastCenter.TITLE.ViSIBLE, "check");
                    showDeleteBt();
                    flag = false;
                } else {
                    rightText.setText("编辑");
                    BroadcastCenter.publish(BroadcastCenter.TITLE.INVISIBLE, "check");
                    llXiaoXiDelete.setVisibility(View.GONE);
                    flag = true;
                }
                break;
            // This case is reachable only after showDeleteBt has registered the click listener on
            // the delete bar.
            case R.id.llXiaoXiDelete:
                deleteXiaoxi();
                break;
        }
    }

    private void showDeleteBt() {
        llXiaoXiDelete.setVisibility(View.VISIBLE);
        llXiaoXiDelete.setOnClickListener(this);
    }

    private void deleteXiaoxi() {
        if (positions.size() > 0) {
            for (int i : positions) {
                // Each selected value is deleted from the database as an id, then the matching
                // entity is dropped from mdata; if several entities matched, only the last match
                // is removed.
                dbhelper.deleteCriteria(XiaoXiEntity.class, "id", i + "");
                XiaoXiEntity delItem = null;
                for (XiaoXiEntity mdataItem : mdata) {
                    if (mdataItem.getId() == i) {
                        delItem = mdataItem;
                    }
                }
                if (delItem != null) {
                    mdata.remove(delItem);
                }
            }
            // The count is read before positions.clear(), so the toast reports how many values
            // were selected.
            showToash("删除成功,共删除" + positions.size() + "条消息");
            positions.clear();
            rightText.setText("编辑");
            BroadcastCenter.publish(BroadcastCenter.TITLE.INVISIBLE, "check");
            llXiaoXiDelete.setVisibility(View.GONE);
            // A successful delete leaves edit mode exactly as tapping Cancel does, so flag, title
            // text and bar stay in step.
            flag = true;
            adapter.notifyDataSetChanged();
        } else {
            // With nothing selected, no rows change and edit mode stays on.
            showToash("请选择要删除的消息");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
