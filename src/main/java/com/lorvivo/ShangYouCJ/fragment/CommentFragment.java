/*
 * Lists comments loaded from the "/News/myRemark.json" action in a swipe-menu list, opens the
 * activity or news item a comment belongs to, and deletes checked comments in a batch while edit
 * mode is on. onCreateView injects the views and calls initTitle, which sets up the title bar and
 * starts a thread that posts message 1 to the handler after 500 ms. The handler then runs
 * initData, which gives the list its holder, action, swipe menu and click listeners. The title's
 * right text toggles isEditStatus and broadcasts it, and the delete button passes the checked rows
 * to deleteComments, whose callbacks share deletedCount.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.ActivityInfoEntity;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.viewholder.MyCommentViewHolder;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommentFragment extends PopFragment implements View.OnClickListener {

    @ViewInject(R.id.comments_listview)
    private BaseSwipeMenuListView lvComments;
    @ViewInject(R.id.ib_delete)
    private ImageButton ibDelete;

    private BaseDataModel mdata;
    private MyCommentViewHolder holder;
    /**
     * Edit-mode flag: true while the delete button is shown and the right text reads the cancel
     * label. Both onClick and a finished delete batch reset it.
     */
    private boolean isEditStatus = false;
    /**
     * Successful deletions in the current batch. onClick resets it to 0 before a batch, and each
     * success callback adds one until it equals batchSize.
     */
    private int deletedCount = 0;

    public static CommentFragment newInstance() {
        CommentFragment fragment = new CommentFragment();
        return fragment;
    }

    public CommentFragment() {
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_comment);
        x.view().inject(this, view);
        initTitle();
        return view;
    }

    /**
     * Sets the title texts, hides the right button and routes clicks from both the right text and
     * the delete button to onClick. The list itself is set up later by initData.
     */
    private void initTitle() {
        title.setText("我的评论");
        rightText.setText("编辑");
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setClickable(true);
        rightText.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
        // initData does not run inside onCreateView: it waits for this thread's 500 ms sleep and
        // then for the handler to dispatch the message.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. handleMessage therefore runs initData there rather than on the
     * sleeping thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is the only value acted on; any other what is ignored.
                case 1:
                    initData();
                    break;
            }
        }
    };

    /**
     * Builds the view holder and wires the list. The action is set after the load-complete
     * listener, so that listener is already attached when the list loads.
     */
    private void initData() {
        holder = new MyCommentViewHolder(getActivity());
        lvComments.setOnLoadDataCompleteListener(new OnLoadDataCompleteListener() {
            @Override
            public void onLoadDataComplete(boolean isSuccessed, boolean hasData) {
                // The edit text is shown only when a load both succeeded and returned rows.
                // Because an invisible view takes no clicks, edit mode cannot be entered from an
                // empty or failed list.
                if (isSuccessed && hasData) {
                    rightText.setVisibility(View.VISIBLE);
                } else {
                    rightText.setVisibility(View.INVISIBLE);
                }
            }
        });
        lvComments.setViewHolder(holder);
        lvComments.setAction("/News/myRemark.json");

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only view type 0 gets a menu: one delete item, 90 dp wide, with the delete icon.
                // Types 1 and 2 add nothing, so swiping those rows reveals no button.
                switch (menu.getViewType()) {
                    case 0:
                        SwipeMenuItem item = new SwipeMenuItem(getActivity());
                        item.setBackground(R.color.collection_delete);
                        item.setWidth(CommonFunction.dp2px(getActivity(), 90));
                        item.setIcon(R.mipmap.ic_delete);
                        menu.addMenuItem(item);
                        break;
                    case 1:
                        break;
                    case 2:
                        break;

                }
            }
        };
        lvComments.setMenuCreator(creator);
        lvComments.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Index 0 is the only menu item. The swipe position indexes the data
                        // source directly, and delete() is called on that model without touching
                        // deletedCount or refreshing the list.
                        lvComments.getDataSource().get(position).delete();
                        break;
                }
            }
        });
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is shifted down by one, so clicking row position 1 reads data
                // item 0.
                BaseDataModel baseDataModel = lvComments.getDataSource().get(position - 1);
                // Concatenating with "" turns a missing value into the text "null". That text is
                // not blank, and it simply matches neither class name below, so nothing happens.
                String className = "" + baseDataModel.getValue("ClassName");
                if (!StringUtils.isBlank(className)) {
                    // An Activity class name loads an ActivityInfoEntity by ClassId and opens
                    // HuoDongDetailFragment. A NewsInfo name loads a NewsInfoEntity and opens
                    // NewsDetailFragment. Any other name is ignored.
                    if (className.equals("com.shangbao.caijing.model.Activity")) {
                        BaseDataModel.getModelById(ActivityInfoEntity.class, "" + baseDataModel.getValue("ClassId"), new BaseDataModel.GetModeByIdResult() {
                            public void onSuccessed(BaseDataModel bm) {
                                // Navigation happens only if the loaded model has at least one
                                // name-value. An empty model is silently dropped.
                                if (bm.getNameValues() != null && bm.getNameValues().size() > 0) {
                                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, HuoDongDetailFragment.newInstance(bm));
                                }
                            }

                            public void onFailed(String error) {
                                // A load failure shows the error text as a toast and stays on this
                                // page.
                                showToash(error);
                            }
                        });
                    } else if (className.equals("com.servnce.framework.cesplat.news.model.NewsInfo")) {
                        BaseDataModel.getModelById(NewsInfoEntity.class, "" + baseDataModel.getValue("ClassId"), new BaseDataModel.GetModeByIdResult() {
                            public void onSuccessed(BaseDataModel bm) {
                                if (bm.getNameValues() != null && bm.getNameValues().size() > 0) {
                                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, NewsDetailFragment.newInstance(bm));
                                }
                            }

                            public void onFailed(String error) {
                                showToash(error);
                            }
                        });
                    }

                }
            }
        });

    }

    /**
     * batchSize is the number of comments in the batch, and every call fires its request at once.
     * If any item is skipped for an empty Guid, or its request fails, deletedCount never reaches
     * batchSize, so the list is not refreshed and edit mode stays on.
     */
    private void deleteComments(int batchSize, BaseDataModel comment) {
        Map<String, Object> params = new HashMap<>();
        // isEmpty only catches an empty string. A missing Guid becomes "null" and is still sent.
        String commentId = "" + comment.getValue("Guid");
        if (!StringUtils.isEmpty(commentId)) {
            params.put("Guid", commentId);
            new AsyHttp(getActivity(), params, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject data) {
                    // refresh once every comment of the batch has been deleted
                    deletedCount = deletedCount + 1;
                    // With 3 rows checked, batchSize is 3, and only the third success refreshes
                    // the list and leaves edit mode.
                    if (deletedCount == batchSize) {
                        lvComments.onRefresh();
                        showToash("删除成功");
                        isEditStatus = false;
                        rightText.setText("编辑");
                        ibDelete.setVisibility(View.GONE);
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject data) {
                    // A failed request leaves deletedCount unchanged.
                    return false;
                }

                @Override
                public void onAsyHttpProgress(int percent) {
                }
            }).execute("/News/deleteRemark.json");
        }

    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ib_delete:
                // Collects the checked rows first, so the batch size is known before any request
                // is sent.
                List<BaseDataModel> checkedList = new ArrayList<>();
                List<BaseDataModel> list = lvComments.getDataSource();
                if (list != null && list.size() > 0) {
                    for (BaseDataModel b : list) {
                        // isChecked is compared as text, so both a Boolean true and the string
                        // "true" count as checked.
                        if (("" + b.getValue("isChecked")).equals("true")) {
                            checkedList.add(b);
                        }
                    }
                }
                if (checkedList.size() > 0) {
                    // The reset keeps successes left over from an earlier, incomplete batch from
                    // counting toward this one.
                    deletedCount = 0;
                    for (int i = 0; i < checkedList.size(); i++) {
                        // Every call receives the full batch size. Each request's success compares
                        // the shared count against that same number.
                        deleteComments(checkedList.size(), checkedList.get(i));
                    }
                }
                // With nothing checked, no request is sent; the button stays live for the rows
                // checked next.

                break;
            case R.id.title_RightTextView:
                // Toggles edit mode: the right text switches between its two labels and the delete
                // button is shown or hidden (GONE).
                if (isEditStatus) {
                    isEditStatus = false;
                    rightText.setText("编辑");
                    ibDelete.setVisibility(View.GONE);
                } else {
                    isEditStatus = true;
                    rightText.setText("取消");
                    ibDelete.setVisibility(View.VISIBLE);
                    ibDelete.setClickable(true);
                }
                // Publishes the new edit state on the ViSIBLE broadcast title, so listeners
                // elsewhere receive the same boolean.
                BroadcastCenter.publish(BroadcastCenter.TITLE.ViSIBLE, isEditStatus);
                break;
        }

    }
}
