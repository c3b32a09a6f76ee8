/*
 * Lists point-mall products ("积分商城") from "/Product/listByPageProductView.json" and opens a
 * product's detail screen on tap. The title bar's right text opens the exchange history ("兑换记录")
 * for a signed-in user, or the login screen otherwise. Both screens are opened through a broadcast
 * rather than a direct call. The list is set up once, in onCreateView, after view injection.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.JiFenShangChengHolder;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 积分商城
 */
public class JiFenShangChengFragment extends PopFragment {

    public static final JiFenShangChengFragment newInstance() {
        JiFenShangChengFragment f = new JiFenShangChengFragment();
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @ViewInject(R.id.shangcheng_listview)
    private BaseListView baseListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_jifenshangcheng);
        // Injection must come before initData, which uses baseListView.
        x.view().inject(this, view);
        initData();
        initTheTitleBar(view);
        return view;
    }

    private void initData() {

        // No parameters are set on the list, so paging relies only on the list view's own state.
        baseListView.setAction("/Product/listByPageProductView.json");
        baseListView.setViewHolder(new JiFenShangChengHolder(getActivity()));
        baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is reduced by one before indexing the data source. A missing
                // Guid becomes the text "null" through string concatenation and is still passed
                // on.
                String guid = "" + baseListView.getDataSource().get(position - 1).getValue("Guid");
                navTo(ShangPingDetailFragment.newInstance(guid));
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
        title.setText("积分商城");
        rightText.setText("兑换记录");
        // INVISIBLE rather than GONE keeps the button's space, so the right text stays where the
        // layout puts it.
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setClickable(true);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user, a toast asks the user to log in and the login screen
                // is published for navigation. Otherwise the exchange history screen is published
                // instead.
                if (Database.getUser() == null) {
                    showToash(getString(R.string.do_after_login));
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                } else {
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, DuiHuanJiLuFragment.newInstance());
                }

            }
        });
    }
}
