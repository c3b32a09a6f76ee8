/*
 * Loads a news topic in two requests: first the topic's introduction by Guid, then its news list
 * by NewsTopicId, which is shown in one of two list views. getTopicIntroduce reads the
 * introduction's groupings into mode and groupingIsEmpty and keeps the header title, photo URL and
 * text, then calls showListView. showListView wires the pinned-section list when a grouping
 * applies and the plain list otherwise. Both lists call back into this fragment: a list refresh
 * reruns the whole chain, and a finished load shows the header or, if the grouped load failed,
 * switches to the plain list. refresh splits a record array into sections keyed by each record's
 * Grouping value.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.TopicEntity;
import com.lorvivo.ShangYouCJ.entity.TopicIntroduceEntity;
import com.lorvivo.ShangYouCJ.viewholder.TopicEmptyGroupViewHolder;
import com.lorvivo.ShangYouCJ.viewholder.TopicViewHolder;
import com.google.gson.Gson;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.BaseListView;
import com.fenrivia.yhlib.Ui.BasePinnedListView;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.interface_.OnBaseListViewRefreshListener;
import com.fenrivia.yhlib.interface_.OnCreateDataCompletedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 专题页面
 */
public class TopicFragment extends PopFragment implements OnBaseListViewRefreshListener, OnCreateDataCompletedListener {
    /**
     * Grouped list with pinned section headers, used only when mode is 1 and groupingIsEmpty is
     * false; onCreateDataCompleteListener hides it whenever the plain list is in use.
     */
    @ViewInject(R.id.topic_base_list_view)
    private BasePinnedListView lvTopic;
    /**
     * Plain list for topics without usable groupings, and the fallback after the grouped load
     * fails.
     */
    @ViewInject(R.id.topic_list_view)
    private BaseListView lvBaseTopic;
    /**
     * Topic Guid from the arguments or saved state; when it is null or empty, neither request is
     * sent and both lists stay unconfigured.
     */
    private String topicId;

    /**
     * Records from the last refresh call, flattened in section order: every record of the first
     * section, then every record of the second, and so on.
     */
    private List<BaseDataModel> records;
    /**
     * Maps a section name to its records; the LinkedHashMap keeps sections in the order their
     * names first appear in the array.
     */
    Map<String, List<BaseDataModel>> mapRecordList;
    /**
     * Section names in display order; set first from the introduction's groupings, then rebuilt by
     * refresh.
     */
    private List<String> pinnedSectionRecords;
    /**
     * Index in records where each section starts, one entry per name in pinnedSectionRecords.
     */
    private List<Integer> pinnedSectionPositionRecords;
    Map<String, Object> para;
    /**
     * Header title, photo URL and introduction text from the introduction response, kept until a
     * list load completes and shows them.
     */
    private String Title;
    private String PhotoUrl;
    private String Introduce;
    private int pageCount;
    private int totalNumber;
    private int page = 0;
    private int pageSize = 20;
    private int mode = 1;//0-表示直接调用viewholder的getview()刷新UI  1-表示显示分组数据
    private boolean groupingIsEmpty = false;//是否Grouping字段为空


    /**
     * Stores the id under the class name, the same key onCreate and saveBundleState use; a null id
     * leaves the fragment with no arguments, so onCreate looks in saved state instead.
     */
    public static TopicFragment newInstance(String topicId) {
        TopicFragment fragment = new TopicFragment();
        if (topicId != null) {
            Bundle b = new Bundle();
            b.putString(fragment.getClass().getName(), topicId);
            fragment.setArguments(b);
        }
        return fragment;
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Arguments win over saved state: if they exist but lack the key, topicId stays null
            // even when saved state holds it.
            topicId = getArguments().getString(getClass().getName());
        } else if (savedInstanceState != null) {
            //当因为内存不足页面被释放后，跳转
            topicId = savedInstanceState.getString(getClass().getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_topic);
        // Fills the @ViewInject fields before initTitleBar starts the requests whose callbacks use
        // both lists.
        x.view().inject(this, view);
        initTitleBar();
        return view;
    }

    private void initTitleBar() {
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.INVISIBLE);
        title.setText("专题");
        initViews();
    }

    private void initViews() {
        getTopicIntroduce();
    }

    /**
     * Fetches the introduction; the callback sets the list mode before calling showListView, which
     * reads mode and groupingIsEmpty, so the order inside the callback matters.
     */
    private void getTopicIntroduce() {
        if (!StringUtils.isEmpty(topicId)) {
            Map<String, Object> par = new HashMap<>();
            par.put("Guid", topicId);
            new AsyHttp(getActivity(), par, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    // A null body skips everything: no list is configured and the header never
                    // appears.
                    if (json != null) {
                        TopicIntroduceEntity entity = new Gson().fromJson(json.toString(), TopicIntroduceEntity.class);
                        // Each pass overwrites mode and groupingIsEmpty, so the last entry
                        // decides: groupings ["A", ""] end in mode 0, and ["", "A"] end in mode 1.
                        if (entity.getGrouping() != null && entity.getGrouping().size() > 0) {
                            for (String group : entity.getGrouping()) {
                                if (!StringUtils.isBlank(group)) {
                                    pinnedSectionRecords = entity.getGrouping();
                                    lvTopic.setPinnedSectionRecords(pinnedSectionRecords);
                                    mode = 1;
                                    groupingIsEmpty = false;
                                } else {
                                    mode = 0;
                                    groupingIsEmpty = true;
                                }
                            }
                        } else {
                            // With no groupings, groupingIsEmpty keeps its earlier value; mode 0
                            // alone already selects the plain list.
                            mode = 0;
                        }
                        // getString throws when a key is missing, which skips the fields after it;
                        // those keep their earlier values and showListView still runs.
                        try {
                            Title = json.getString("Name") + "";
                            PhotoUrl = json.getString("PhotoUrl") + "";
                            Introduce = json.getString("Introduce") + "";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showListView();
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {

                }
            }).execute("/News/viewTopic.json");
        }
    }

    /**
     * Both branches send the same action and parameter and differ only in the list view and view
     * holder they use.
     */
    private void showListView() {
        if (!StringUtils.isEmpty(topicId)) {
            Map<String, Object> par = new HashMap<>();
            par.put("NewsTopicId", topicId);
            //有Grouping时显示分组列表
            if (mode == 1 && !groupingIsEmpty) {
                //监听刷新回调
                lvTopic.setOnBaseListViewRefreshListener(this);
                //监听请求成功回调
                lvTopic.setOnCreateDataCompletedListener(this);
                lvTopic.setPara(par);
                lvTopic.setAction("/News/listNewsInfoByTopic.json");
                lvTopic.setViewHolder(new TopicViewHolder(getActivity()));
                lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions 0 and 1 open nothing. Past them, the data index is the
                        // position less the rows ahead of the data: two when the topic header is
                        // shown, one otherwise. For example, position 5 with the header maps to
                        // item 3.
                        if (position > 1) {
                            BaseDataModel data = null;
                            //显示头部view
                            if (lvTopic.isShowTopicView()) {
                                data = lvTopic.getDataSource().get(position - 2);
                            } else {
                                data = lvTopic.getDataSource().get(position - 1);
                            }
                            //跳转到详情页面
                            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, NewsDetailFragment.newInstance(data));
                        }
                    }
                });
            } else {//Grouping为null或空""，就直接调用viewholder的getview()刷新UI
                //监听刷新回调
                lvBaseTopic.setOnBaseListViewRefreshListener(this);
                //监听请求成功回调
                lvBaseTopic.setOnCreateDataCompletedListener(this);
                lvBaseTopic.setPara(par);
                lvBaseTopic.setAction("/News/listNewsInfoByTopic.json");
                lvBaseTopic.setViewHolder(new TopicEmptyGroupViewHolder(getActivity()));
                lvBaseTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same position mapping as the grouped list above.
                        if (position > 1) {
                            BaseDataModel data = null;
                            //显示头部view
                            if (lvBaseTopic.isShowTopicView()) {
                                data = lvBaseTopic.getDataSource().get(position - 2);
                            } else {
                                data = lvBaseTopic.getDataSource().get(position - 1);
                            }
                            //跳转到详情页面
                            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, NewsDetailFragment.newInstance(data));
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the sections from an array of news records. For names A, B, A, "" the map becomes A,
     * B, 其它, in that order, because blank names fall under 其它. Throws JSONException, leaving the
     * new fields half built, if any record lacks Grouping.
     */
    public void refresh(JSONArray records) throws JSONException {
        mapRecordList = new LinkedHashMap<>();
        this.records = new ArrayList<>();
        pinnedSectionRecords = new ArrayList<String>();
        pinnedSectionPositionRecords = new ArrayList<Integer>();
        for (int i = 0; i < records.length(); i++) {
            String groupName = records.getJSONObject(i).getString("Grouping") + "";
            if (StringUtils.isBlank(groupName)) {
                groupName = "其它";
            }
            // Only the first key of the map is compared, so a section may be built again. The
            // repeat put stores an equal list under the same key, and a LinkedHashMap keeps that
            // key in its first position.
            if (i == 0) {
                mapRecordList.put(groupName, createListModel(groupName, records));

            } else {
                Set<String> keys = mapRecordList.keySet();
                Iterator it = keys.iterator();
                if (it.hasNext()) {
                    String firstGroup = it.next() + "";
                    if (!firstGroup.equals(groupName)) {
                        mapRecordList.put(groupName, createListModel(groupName, records));
                    }
                }

            }
        }

        // Cumulative starts: sections of sizes 3 and 2 give 0, 3, 5, and dropping the trailing
        // total leaves 0, 3, one start per section.
        pinnedSectionPositionRecords.add(0);
        Set<String> keys = mapRecordList.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String groupName = it.next() + "";
            List<BaseDataModel> models = mapRecordList.get(groupName);
            pinnedSectionRecords.add(groupName);
            pinnedSectionPositionRecords.add(pinnedSectionPositionRecords.get(pinnedSectionPositionRecords.size() - 1) + models.size());
            for (int i = 0; i < models.size(); i++) {
                this.records.add(models.get(i));
            }
        }
        pinnedSectionPositionRecords.remove(pinnedSectionPositionRecords.size() - 1);
        // The pinned list's own adapter shows the sections and, as its scroll listener, keeps the
        // pinned header on the visible section.
        lvTopic.refresh(records);

        // A new header view is inflated on every call, using lvTopic only for layout parameters
        // since attach is false.
        lvTopic.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.pinned_section_header, lvTopic, false));
    }

    /**
     * Rescans the whole array for each section and maps blank names to 其它 just as refresh does, so
     * the names match. The cost grows with the number of records times the number of sections.
     */
    private List<BaseDataModel> createListModel(String groupName, JSONArray records) throws JSONException {
        List<BaseDataModel> sameList = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if ((StringUtils.isBlank(record.getString("Grouping")) ? "其它" : record.getString("Grouping")).equals(groupName)) {
                sameList.add(createModel(record));
            }
        }
        return sameList;
    }

    private BaseDataModel createModel(JSONObject json) {
        return BaseDataModel.getModelByJson(TopicEntity.class, json);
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
        // Saves topicId under the class-name key that onCreate reads back.
        Bundle b = new Bundle();
        b.putString(getClass().getName(), topicId);
        return b;
    }

    @Override
    protected String saveBundleName() {
        return this.getClass().getName();
    }

    @Override
    public void onBaseListViewRefresh() {
        // Reloads from the introduction, so a refresh can also switch between the grouped and
        // plain list if the groupings changed.
        initViews();
    }

    @Override
    public void onCreateDataCompleteListener(boolean isSuccessed, boolean isRefresh) {
        // On a mode 1 failure, mode is set to 0 before showListView runs, which makes it wire the
        // plain list. The grouped list is hidden at once, while the plain one is shown only when a
        // later callback arrives here with mode 0.
        if (mode == 1) {
            lvBaseTopic.setVisibility(View.GONE);
            if (!isSuccessed) {
                mode = 0;
                lvTopic.setVisibility(View.GONE);
                showListView();
            } else {
                lvTopic.setVisibility(View.VISIBLE);
                //请求成功后显示头部view
                lvTopic.showTopicView(PhotoUrl, Title, Introduce);
            }
        } else {
            lvTopic.setVisibility(View.GONE);
            lvBaseTopic.setVisibility(View.VISIBLE);
            //显示头部view
            lvBaseTopic.showTopicView(PhotoUrl, Title, Introduce);
        }

    }
}
