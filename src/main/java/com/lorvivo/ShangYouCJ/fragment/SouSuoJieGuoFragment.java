/*
 * Shows the news search results for one keyword. The keyword comes from the fragment arguments, or
 * from saved state if there are no arguments, and is kept under the class-name key, the same key
 * `saveBundleState` writes. `onCreateView` injects the views and sets the title. It then starts a
 * background thread that waits 500 ms and posts message 1 to `handler`, which runs `search`.
 * `search` configures the list with the keyword, the `/News/searchNews.json` action and a result
 * holder. When the network is up it sends the same request through `AsyHttp` to show or hide the
 * not-found text, and sets an item click that loads the tapped news item by Guid.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.utils.SensorCheck;
import com.lorvivo.ShangYouCJ.viewholder.SouSuoJieGuoHolder;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.ScrListView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索结果
 */
public class SouSuoJieGuoFragment extends PopFragment {
    /**
     * Receives the request parameters, action path and view holder in `search`; its data source is
     * indexed one past the click position because of the header row.
     */
    @ViewInject(R.id.blv_sousuojieguo)
    private ScrListView baseListView;
    @ViewInject(R.id.search_result)
    private ScrollView search_result;
    @ViewInject(R.id.notFundKeyword)
    private TextView notFundKeyword;
    /**
     * Stays null when neither the arguments nor the saved state supplies a value.
     */
    private String keyword;


    /**
     * With a null keyword no arguments are attached, so `onCreate` falls back to the saved-state
     * bundle.
     */
    public static SouSuoJieGuoFragment newInstance(String keyword) {
        SouSuoJieGuoFragment f = new SouSuoJieGuoFragment();
        if (null != keyword) {
            Bundle b = new Bundle();
            b.putString(f.getClass().getName(), keyword);
            f.setArguments(b);
        }
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority over saved state; both are read under the class-name key.
        Bundle b = getArguments();
        if (null != b) {
            keyword = getArguments().getString(getClass().getName());
        } else if (savedInstanceState != null) {
            keyword = savedInstanceState
                    .getString(getClass().getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState,
                R.layout.fragment_sousuojieguo);
        // Fills the `@ViewInject` fields, which the title and the delayed `search` depend on.
        x.view().inject(this, view);
        initData();
        initTitleView();
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initTitleView() {
        // For the keyword 基金 the title reads 搜索"基金".
        title.setText("搜索\"" + keyword + "\"");
    }

    /**
     * The 500 ms sleep runs off the main thread, and the work is handed back through `handler`
     * rather than calling `search` directly; an interrupt only prints the trace and still sends
     * the message.
     */
    private void initData() {
        new Thread() {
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
     * A no-argument `Handler` binds to the looper of the thread that creates the fragment, so
     * `search` runs there; any message other than 1 is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    search();
                    break;
            }
        }
    };

    private void search() {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("Keyword", keyword);
        baseListView.setPara(para);
        baseListView.setAction("/News/searchNews.json");
        baseListView.setViewHolder(new SouSuoJieGuoHolder(getActivity()));
        // Without a network only a toast is shown: no request is sent and no item click listener
        // is installed.
        if (!SensorCheck.isCheckNetworkAvailable(getActivity())) {
            showToash("请打开网络再重试！");
        } else {
            AsyHttp async = new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpProgress(int percent) {

                }

                @Override
                public void onAsyHttpSuccess(JSONObject jsonResult) {
                    try {
                        // If "list" is missing, `getString` throws, and the visibility is left as
                        // it was.
                        String list = jsonResult.getString("list");
                        // `org.json` renders an empty array as "[]", so an empty result shows the
                        // not-found message.
                        if (list.equals("[]")) {
                            notFundKeyword.setVisibility(View.VISIBLE);
                        } else {
                            notFundKeyword.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject jsonResult) {
                    return false;
                }
            });
            async.execute("/News/searchNews.json");
            baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                    showWaitDialog("加载中...", true, "");
                    //列表头部占一个位置
                    BaseDataModel baseDataModel = baseListView.getDataSource().get(posi - 1);
                    // Concatenating with "" turns the Guid value into the string id that
                    // `getModelById` expects.
                    NewsInfoEntity.getModelById(NewsInfoEntity.class, baseDataModel.getValue("Guid") + "", new BaseDataModel.GetModeByIdResult() {
                        @Override
                        public void onSuccessed(BaseDataModel model) {
                            // The wait dialog opened on the click is dismissed on both the success
                            // and the failure path.
                            dismissDialog();
                            // Navigation happens by broadcasting the detail fragment built from
                            // the loaded model.
                            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, NewsDetailFragment.newInstance(model));
                        }

                        @Override
                        public void onFailed(String noData) {
                            dismissDialog();
                            showToash(noData);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setId(String guid) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        Bundle b = new Bundle();
        b.putString(getClass().getName(), keyword);
        return b;
    }

    @Override
    protected String saveBundleName() {
        return getClass().getName();
    }
}
