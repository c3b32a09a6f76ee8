/*
 * Shows the signed-in user's activity registrations ("我的报名") as a server-paged list and opens
 * activity details on tap. onCreateView inflates the layout and injects views before initData
 * configures the list, because initData uses the injected list view. onResume runs initData again,
 * so the list's request, holder and listeners are set up twice on first display. They are also set
 * up again on every return to this screen.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.ActivityInfoEntity;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
import com.lorvivo.ShangYouCJ.viewholder.HuoDongBaoMingHolder;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的活动
 */



public class HuoDongBaoMingFragment extends PopFragment {
    public static final HuoDongBaoMingFragment newInstance() {
        HuoDongBaoMingFragment f = new HuoDongBaoMingFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private HuoDongBaoMingHolder holder;
    @ViewInject(R.id.huodongbaoming_listview)
    private BaseListView baseListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_huodongbaoming);
        // Injection must come before initData, or baseListView would still be null there.
        x.view().inject(this, view);
        initData();
        initTheTitleBar(view);
        initList();
        return view;
    }

    private void initList() {

    }

    private void initData() {
        // The request carries no parameters.
        Map<String, Object> para = new HashMap<>();

        baseListView.setPara(para);
        baseListView.setAction("/Activity/myApply.json");
        // The listener is stored in a static field of the holder, so each initData call replaces
        // it with one bound to this fragment's list. Any holder then reports through the current
        // screen, and an unsuccessful result makes the list refresh.
        HuoDongBaoMingHolder.onResultListener = new OnResultListener() {
            @Override
            public void onResult(boolean isSuccessed) {
                if (!isSuccessed) {
                    baseListView.onRefresh();
                }
            }
        };
        holder = new HuoDongBaoMingHolder(getActivity());
        baseListView.setViewHolder(holder);

        baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is reduced by one before indexing the data source, so a tap on
                // row 1 reads item 0.
                BaseDataModel baseDataModel = baseListView.getDataSource().get(position - 1);
                // The registration row only carries ActivityPublishId, so the full activity is
                // loaded by that id before the detail screen opens. On failure a toast shows the
                // returned message instead.
                BaseDataModel.getModelById(ActivityInfoEntity.class, "" + baseDataModel.getValue("ActivityPublishId"), new BaseDataModel.GetModeByIdResult() {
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
        });
    }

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

    private void initTheTitleBar(View view) {
        title.setText("我的报名");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-running initData on each resume sets up the list again and swaps in a fresh holder
        // and listeners.
        initData();
    }
}
