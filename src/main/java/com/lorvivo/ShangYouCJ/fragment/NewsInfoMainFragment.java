/*
 * Shows one news tab: a list of news or activity items, with an optional image carousel above it.
 * The tab's NewsListEntity picks the endpoints, the request parameters and the row holders. At
 * start, if a cached first page exists, a timer reads it after 300 ms and createData shows it.
 * Separately, after 1500 ms initData reloads from the network. Without a cache, initData runs at
 * once. Background threads pass results back only through handler messages 1 and 3, so list
 * updates run on handler's thread.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.base.BaseFragmentPagerAdapter;
import com.lorvivo.ShangYouCJ.base.BasePageFragment;
import com.lorvivo.ShangYouCJ.datamodal.NewsInfoEntity;
import com.lorvivo.ShangYouCJ.entity.NewsListEntity;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
import com.lorvivo.ShangYouCJ.view.ScrScrollView;
import com.lorvivo.ShangYouCJ.viewholder.ActivityViewHolder;
import com.lorvivo.ShangYouCJ.viewholder.HuoDongBaoMingHolder;
import com.lorvivo.ShangYouCJ.viewholder.NewsInfoViewHolder1;
import com.lorvivo.ShangYouCJ.viewholder.NewsInfoViewHolder2;
import com.lorvivo.ShangYouCJ.viewholder.NewsInfoViewHolder3;
import com.lorvivo.ShangYouCJ.viewholder.NewsInfoViewHolder4;
import com.lorvivo.ShangYouCJ.viewholder.VYanViewHolder1;
import com.lorvivo.ShangYouCJ.viewholder.VYanViewHolder2;
import com.lorvivo.ShangYouCJ.viewholder.VYanViewHolder3;
import com.lorvivo.ShangYouCJ.viewholder.VYanViewHolder4;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.Util.ImageCycleView;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;
import com.fenrivia.yhlib.base.ViewHolder;
import com.fenrivia.yhlib.interface_.OnBaseListViewRefreshListener;
import com.fenrivia.yhlib.interface_.OnFetchViewHodler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * UpdateAble lets the pager adapter ask this page to refresh. OnBaseListViewRefreshListener routes
 * the list's own refresh back into initData.
 */
public class NewsInfoMainFragment extends BasePageFragment implements
        OnBaseListViewRefreshListener, BaseFragmentPagerAdapter.UpdateAble {
    public final static int IMAGE_POINT_LEFT = 1;
    public final static int IMAGE_POINT_THREE = 2;
    public final static int IMAGE_POINT_ONE_WHOLE = 3;
    @ViewInject(R.id.main_content_listview)
    private BaseListView baseListView;
    /**
     * The tab descriptor. Its name ("头条" or "活动"), guid and layout decide every endpoint and
     * holder choice below.
     */
    private NewsListEntity entity;
    private List<ImageCycleView.ImageInfo> mImageTouTiaoUrls;
    private List<ImageCycleView.ImageInfo> mImageHuoDongUrls;
    private List<ImageCycleView.ImageInfo> mImageQiTaUrls;
    /**
     * Rebuilt from scratch on each createData call from the cached page.
     */
    private List<BaseDataModel> localDataList;
    /**
     * Written by the readFile worker thread and read by createData after message 3 arrives.
     */
    private String localData = "";
    private Timer timer;
    /**
     * The path of the cached first page, computed in initLocalData.
     */
    private String cacheName = "";
    final String urlTouTiao = "/News/listNewsInfoTop.json";
    final String urlHuoDong = "/Activity/listByPageActivityPublish.json";
    final String urlQiTa = "/News/listNewsInfoPublishByClass.json";

    /**
     * Stores the tab under "object"; onCreate reads it back and needs this bundle to be there.
     */
    public static NewsInfoMainFragment newIntance(NewsListEntity entity) {
        NewsInfoMainFragment f = new NewsInfoMainFragment();
        Bundle b = new Bundle();
        b.putSerializable("object", entity);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entity = (NewsListEntity) getArguments().getSerializable("object");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qianjian;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The timer must exist before init, because initLocalData schedules the cache read on it.
        timer = new Timer();
        init();
    }

    /**
     * The branches mirror initData. A tab that is neither "头条" nor "活动" and has a blank guid loads
     * nothing.
     */
    private void init() {
        Map<String, Object> para = new HashMap<>();
        if (entity.getName().equals("头条")) {
            initLocalData(urlTouTiao, null);
        } else if (entity.getName().equals("活动")) {
            initLocalData(urlHuoDong, null);
        } else if (!StringUtils.isBlank(entity.getGuid())) {
            para.put("ClassId", entity.getGuid());
            initLocalData(urlQiTa, para);
        }
    }

    /**
     * Works out the cache file for the first page of the list request: page 1, 20 per page, plus
     * the parameter map's text. For "活动", the hashed text is Host +
     * "/Activity/listByPageActivityPublish.json?page=1&sevpagecount=20". For a class tab it ends
     * in something like "{ClassId=...}". Null parameters add nothing.
     */
    private void initLocalData(String url, Map<String, Object> fileds) {
        String para = "";
        if (fileds != null) {
            para = fileds.toString();
        }
        cacheName = AsyHttp.cachePath
                + CommonFunction.MD5(AsyHttp.Host + url + "?page=1"
                + "&sevpagecount=" + 20 + para) + ".dat";
        File f = new File(cacheName);
        // With a cache, the cached page is shown first at about 300 ms, and startTimeOut still
        // triggers the network load at 1500 ms.
        if (f.exists()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    readFile(cacheName);
                }
            }, 300);
            startTimeOut();
        } else {
            initData();
        }
    }

    /**
     * Message 1 reloads from the network (initData). Message 3 renders the cached text
     * (createData).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initData();
                    break;
                case 3:
                    createData();
                    break;
            }
        }
    };

    /**
     * Holders are set before parsing, so even a cache without items leaves the list configured and
     * the wait dialog dismissed.
     */
    private void createData() {
        setListViewHolder();
        localDataList = new ArrayList<>();
        // The cache is expected to hold {"data":{"list":[...]}}. A missing "data" key or
        // unparseable text falls through to the size check with an empty list.
        if (!StringUtils.isBlank(localData)) {
            try {
                JSONObject json = new JSONObject(localData);
                if (json != null && json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    // A missing or empty "list" returns early and leaves the list's current data
                    // untouched.
                    if (!data.has("list")) {
                        return;
                    }
                    JSONArray jsonArray = data.getJSONArray("list");
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        createDatamodel(jsonArray.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
            }

            // If parsing fails part way, the items converted before the error are still shown.
            if (localDataList.size() > 0) {
                baseListView.setDataSource(localDataList);
            }
        }
    }

    private void createDatamodel(JSONObject json) {
        // Every cached row becomes a NewsInfoEntity model, whatever the tab.
        localDataList.add(BaseDataModel.getModelByJson(NewsInfoEntity.class, json));
    }

    /**
     * Also runs on every pull-to-refresh, so the carousel is re-requested each time the list
     * refreshes.
     */
    private void initData() {
        Map<String, Object> para = new HashMap<>();
        // The dialog is dismissed by setListViewItemClick, which setListViewHolder calls right
        // after the list is set up. It is not tied to the network reply.
        showWaitDialog("正在加载...", true, null);
        if (entity.getName().equals("头条")) {
            getLunBoData("/News/listNewsInfoTopHome.json", null);
            // Any ClassId left from earlier is cleared; only the carousel request for "活动" carries
            // a parameter (IsTop).
            baseListView.setPara(null);
            baseListView.setAction("/News/listNewsInfoTop.json");
            setListViewHolder();
        } else if (entity.getName().equals("活动")) {
            para.put("IsTop", true);
            getLunBoData("/Activity/listByPageActivityPublish.json", para);
            baseListView.setPara(null);
            baseListView.setAction("/Activity/listByPageActivityPublish.json");
            setListViewHolder();
        } else if (!StringUtils.isBlank(entity.getGuid())) {
            para.put("ClassId", entity.getGuid());
            getLunBoData("/News/listNewsInfoPublishTopByClass.json", para);
            // For class tabs, the carousel and the list share the same ClassId map.
            baseListView.setPara(para);
            baseListView.setAction("/News/listNewsInfoPublishByClass.json");
            setListViewHolder();
        }
    }

    /**
     * Builds the carousel from the "list" in the response. Each entry keeps the item's full JSON
     * text as its value, so a tap can rebuild the model.
     */
    private void getLunBoData(String url, Map<String, Object> para) {
        final List<ImageCycleView.ImageInfo> mImageUrls = new ArrayList<>();
        AsyHttp asyHttp = new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {

            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                try {
                    String list = json.getString("list");
                    // An empty array in text form ("[]") skips the carousel entirely; neither
                    // showLunBo nor dismissCycleImage is called.
                    if (!list.equals("[]")) {
                        JSONArray array = new JSONArray(list);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                final JSONObject item = new JSONObject("" + array.get(i));
                                // An item without "PhotoUrl" or "Title" throws inside this inner
                                // try and is skipped alone. For example, three items with one
                                // missing a photo yield two slides.
                                try {
                                    if (item.getString("PhotoUrl") != null) {
                                        mImageUrls.add(new ImageCycleView.ImageInfo("" + item.getString("PhotoUrl"), "" + item.getString("Title"), "" + array.get(i)));
                                    }
                                } catch (JSONException e) {

                                }
                            }

                            // If every item was skipped, the list passed in is empty and showLunBo
                            // removes the carousel.
                            showLunBo(mImageUrls);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return null;
            }
        });
        asyHttp.execute(url);
    }

    /**
     * Shows the slides with two callbacks: a click callback that opens the item, and a loader
     * callback that makes a new AsyLoadImage view for each slide.
     */
    private void showLunBo(final List<ImageCycleView.ImageInfo> mImageUrls) {
        if (mImageUrls != null && mImageUrls.size() > 0) {
            baseListView.showCycleImage(mImageUrls, new ImageCycleView.OnPageClickListener() {
                @Override
                public void onClick(View imageView,  ImageCycleView.ImageInfo imageInfo) {
                    try {
                        // The slide's stored JSON is turned back into a NewsInfoEntity model.
                        // Layout "2" opens a picture list; any other value opens the news detail.
                        BaseDataModel model = BaseDataModel.getModelByJson(NewsInfoEntity.class, new JSONObject("" + imageInfo.value));
                        if (model != null) {
                            if (("" + model.getValue("Layout")).equals("2")) {
                                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                        PictureListFragment.newInstance(model));
                            } else {
                                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                        NewsDetailFragment.newInstance(model));
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }, new ImageCycleView.LoadImageCallBack() {
                @Override
                public ImageView loadAndDisplay(ImageCycleView.ImageInfo imageInfo) {
                    String url = "" + imageInfo.image;
                    AsyLoadImage imageView = new AsyLoadImage(getActivity());
                    imageView.setImageURI(url);
                    return imageView;
                }
            });

        } else {
            baseListView.dismissCycleImage();
        }
    }

    /**
     * Three row setups. A tab with layout 1 uses the VYan holders, with five view types. The "活动"
     * tab uses a single ActivityViewHolder. Any other tab uses the NewsInfo holders, with four
     * types. Click handling is attached afterwards in every case.
     */
    private void setListViewHolder() {
        if (entity.getLayout() == 1) {
            baseListView.setFetchViewHodler(new OnFetchViewHodler() {
                @Override
                public ViewHolder getViewHolder(BaseDataModel data) {
                    ViewHolder holder;
                    int layout = 0;
                    // The row's "Layout" value is read as text and parsed as an int; blank text
                    // keeps 0.
                    String layoutText = "" + data.getValue("Layout");
                    if (!StringUtils.isBlank(layoutText) && layoutText.length() > 0) {
                        layout = Integer.parseInt(layoutText);
                    }
                    // Layouts 0–3 map to VYanViewHolder1–4 in order. Any other value falls back to
                    // NewsInfoViewHolder1.
                    switch (layout) {
                        case 0:
                            holder = new VYanViewHolder1(getActivity());
                            break;
                        case 1:
                            holder = new VYanViewHolder2(getActivity());
                            break;
                        case 2:
                            holder = new VYanViewHolder3(getActivity());
                            break;
                        case 3:
                            holder = new VYanViewHolder4(getActivity());
                            break;
                        default:
                            holder = new NewsInfoViewHolder1(getActivity());
                    }
                    return holder;
                }

                @Override
                public Class getModelClass(JSONObject data) {
                    return NewsInfoEntity.class;
                }

                @Override
                public int getItemViewType(BaseDataModel data) {
                    int layout;
                    String layoutText = "" + data.getValue("Layout");
                    if (!StringUtils.isBlank(layoutText) && layoutText.length() != 0) {
                        layout = Integer.parseInt("" + data.getValue("Layout"));
                        // Layouts from 4 up share type 4, as getViewHolder sends them all to its
                        // default holder; the 5 types stay within getViewTypeCount.
                        if (layout >= 4) {
                            layout = 4;
                        }
                    } else {
                        layout = 0;
                    }
                    return layout;
                }

                @Override
                public int getViewTypeCount() {
                    return 5;
                }
            });
        } else if (entity.getName().equals("活动")) {
            // Activity rows use one holder for all items, so no per-row view type is needed.
            baseListView.setViewHolder(new ActivityViewHolder(getActivity()));
        } else {
            baseListView.setFetchViewHodler(new OnFetchViewHodler() {
                @Override
                public ViewHolder getViewHolder(BaseDataModel data) {
                    ViewHolder holder;
                    int layout = 0;
                    String layoutText = "" + data.getValue("Layout");
                    if (!StringUtils.isBlank(layoutText) && layoutText.length() > 0) {
                        layout = Integer.parseInt(layoutText);
                    }
                    // Layouts 0–3 map to NewsInfoViewHolder1–4; other values use
                    // NewsInfoViewHolder1, the same holder as layout 0.
                    switch (layout) {
                        case 0:
                            holder = new NewsInfoViewHolder1(getActivity());
                            break;
                        case 1:
                            holder = new NewsInfoViewHolder2(getActivity());
                            break;
                        case 2:
                            holder = new NewsInfoViewHolder3(getActivity());
                            break;
                        case 3:
                            holder = new NewsInfoViewHolder4(getActivity());
                            break;
                        default:
                            holder = new NewsInfoViewHolder1(getActivity());
                            break;
                    }
                    return holder;
                }

                @Override
                public Class getModelClass(JSONObject data) {
                    return NewsInfoEntity.class;
                }

                @Override
                public int getItemViewType(BaseDataModel data) {
                    int layout;
                    String layoutText = "" + data.getValue("Layout");
                    if (!StringUtils.isBlank(layoutText) && layoutText.length() != 0) {
                        layout = Integer.parseInt("" + data.getValue("Layout"));
                        // getViewHolder's default holder for these is layout 0's.
                        if (layout >= 4) {
                            layout = 0;
                        }
                    } else {
                        layout = 0;
                    }
                    return layout;
                }

                @Override
                public int getViewTypeCount() {
                    return 4;
                }
            });
        }

        setListViewItemClick();
    }

    /**
     * Also closes the "正在加载..." dialog opened by initData. It reattaches both listeners every time
     * the holders are set.
     */
    private void setListViewItemClick() {
        dismissDialog();
        baseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows before the first data item are skipped. The offset is 1, or 2 while the
                // carousel is shown. For example, tapping position 2 with the carousel visible
                // reads data item 0.
                int count = baseListView.isShowCycleImage() ? 2 : 1;
                BaseDataModel baseDataModel = baseListView.getDataSource().get(
                        position - count);
                // Activity rows always open the activity detail.
                if (entity.getName().equals("活动")) {
                    BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                            HuoDongDetailFragment.newInstance(baseDataModel));
                } else {
                    // A news item with a topic id opens the topic page. Without one, Layout "2"
                    // opens a picture list, any other non-empty Layout opens the news detail, and
                    // an empty Layout does nothing.
                    String topicId = "" + baseDataModel.getValue("NewsTopicId");
                    if (StringUtils.isEmpty(topicId)) {
                        if (("" + baseDataModel.getValue("Layout")).equals("2")) {
                            BroadcastCenter.publish(
                                    BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                    PictureListFragment.newInstance(baseDataModel));
                        } else if (!("" + baseDataModel.getValue("Layout")).equals("")) {
                            BroadcastCenter.publish(
                                    BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                    NewsDetailFragment.newInstance(baseDataModel));
                        }
                    } else {
                        BroadcastCenter.publish(
                                BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                TopicFragment.newInstance(topicId));
                    }
                }
            }
        });
        baseListView.setOnBaseListViewRefreshListener(this);
    }


    @Override
    protected void searchHotNews() {

    }

    @Override
    public void onDetach() {
        try {
            // Stops a cache read that is still scheduled. The catch also covers a timer that was
            // never created.
            timer.cancel();
        } catch (Exception e) {
        }
        handler.sendEmptyMessage(2);

        super.onDetach();
    }

    @Override
    protected ScrScrollView getChildScrollView() {
        return null;
    }

    @Override
    protected String getGuangGaoUrl() {
        return null;
    }

    @Override
    protected Map<String, Object> saveInstanceState() {
        return null;
    }

    @Override
    protected void getInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is a static field, so the last page paused owns it. A successful sign-up
        // reported through it refreshes this page's list.
        HuoDongBaoMingHolder.onResultListener = new OnResultListener() {
            @Override
            public void onResult(boolean isSuccessed) {
                baseListView.onRefresh();
            }
        };
    }

    @Override
    public void onBaseListViewRefresh() {
        initData();
    }

    @Override
    public void update() {
        // Called by the pager adapter through UpdateAble to reload this page's list.
        baseListView.onRefresh();
    }

    /**
     * Reads the cache file off the main thread. Only non-blank text is passed on, with message 3.
     * A read error is logged, and the network load still follows from startTimeOut.
     */
    private void readFile(final String cacheName) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    localData = CommonFunction.readFile(cacheName);
                    if (!StringUtils.isBlank(localData)) {
                        handler.sendEmptyMessage(3);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on its own thread rather than on timer, so cancelling timer in onDetach does not stop
     * it. After 1500 ms it always sends message 1, whether or not the cache was shown.
     */
    private void startTimeOut() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }
}
