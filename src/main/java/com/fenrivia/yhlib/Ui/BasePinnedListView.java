/*
 * Shows server data as a paged, pull-to-refresh list whose rows are grouped into sections, with a
 * floating section header drawn over the top rows. load passes para to AsyHttp and requests the
 * action URL with the current page and page size. Its success callback either rebuilds everything
 * through refresh or appends a later page. refresh regroups rows by their Grouping field and
 * records where each section starts. SampleAdapter reads records, pinnedSectionRecords and
 * pinnedSectionPositionRecords to bind rows, answer section lookups and pick the pinned header's
 * state, which configureHeaderView applies on layout and scroll and dispatchDraw paints.
 */
package com.fenrivia.yhlib.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenrivia.yhlib.R;
import com.fenrivia.yhlib.Ui.flowLayout.FlowLayout;
import com.fenrivia.yhlib.Ui.flowLayout.TagAdapter;
import com.fenrivia.yhlib.Ui.flowLayout.TagFlowLayout;
import com.fenrivia.yhlib.Util.ImageCycleView;
import com.fenrivia.yhlib.Util.StringFormatUtil;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.PinnedHeaderListView;
import com.fenrivia.yhlib.base.ViewHolder;
import com.fenrivia.yhlib.interface_.OnBaseListViewRefreshListener;
import com.fenrivia.yhlib.interface_.OnChangedListener;
import com.fenrivia.yhlib.interface_.OnCreateDataCompletedListener;
import com.fenrivia.yhlib.interface_.OnFetchViewHodler;
import com.fenrivia.yhlib.interface_.OnLoadDataCompleteListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own XListView refresh listener once setAction runs; onLoadMore does nothing because
 * further pages are requested from getView.
 */
public class BasePinnedListView extends XListView implements XListView.IXListViewListener {

    /**
     * Serves as a template: getView builds new holders from its class, and its data class decides
     * which model type JSON becomes and which broadcasts apply.
     */
    ViewHolder _viewHolder;
    /**
     * Handed to AsyHttp on every load; setting it does not start a request.
     */
    Map<String, Object> para;

    String action;
    SampleAdapter adapter;

    /**
     * Key names read from each response. They are mutable statics, so changing one changes it for
     * every instance.
     */
    public static String LIST = "list";
    public static String PAGE = "page";
    public static String PAGECOUNT = "pageCount";
    public static String TOTALNUMBER = "totalNumber";

    /**
     * Page to request next; a response's page value overwrites it, and a page above 1 means append
     * instead of rebuild.
     */
    private int page = 0;
    /**
     * Set only from responses that carry a page field; the prefetch in getView stops once page
     * reaches it.
     */
    private int pageCount;
    private int totalNumber;
    /**
     * Sent as the sevpagecount query parameter.
     */
    private int pageSize = 20;
    private Context context;


    /**
     * Query parameter names used in the request URL for the page number and the page size.
     */
    public static String SEVPAGESPAGE = "page";
    public static String SEVPAGECOUNT = "sevpagecount";

    private OnChangedListener changeListener;
    OnFetchViewHodler fetchViewHodler;
    private OnBaseListViewRefreshListener onBaseListViewRefreshListener;
    private OnCreateDataCompletedListener onCreateDataCompletedListener;
    private OnLoadDataCompleteListener onLoadDataCompleteListener;

    private View topicView;
    private View lunboView;
    private View emptyView;

    /**
     * When true, inline header totals count the externally supplied section list instead of the
     * sections found in the data.
     */
    private boolean outsideIsBiggerThanSectionList = false;
    private List<String> pinnedSectionSetFromOutSideRecords;
    private boolean isShowCycleImage = false;
    private boolean isShowTopicView = false;

    /**
     * Set by onScroll when the topic view has almost scrolled out; the pinned header stays hidden
     * while it is false.
     */
    private boolean isTop = false;
    private BroadcastCenter.Reader addedReader, deletedReader;
    /**
     * Lets the prefetch in getView keep only one next-page request in flight; both load callbacks
     * clear it.
     */
    private boolean loadingMore;

    public BasePinnedListView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Sets up a list without dividers or pull-up loading. records has no value yet here, so the
     * adapter is attached later by setDataSource, refresh or the load callback.
     */
    public BasePinnedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setPullLoadEnable(false);
        setDivider(null); //设置透明分割线
        setDividerHeight(0);

        adapter = new SampleAdapter(getContext());
        if (records != null)
            setAdapter(adapter);

        // These subscriptions are made only in the two-argument constructor, so views built from
        // code with the other constructors do not react to data broadcasts. They end when the view
        // leaves its window and start again when it comes back.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.DATAADDED, addedReader = new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                if (content == null)
                    return;
                if (_viewHolder == null)
                    return;

                // Exact class match, so a subclass of the holder's data class is ignored. An added
                // item of the right type reloads from page 1 instead of being inserted locally.
                if (!content.getClass().equals(BasePinnedListView.this._viewHolder.getDataClass()))
                    return;
                page = 1;
                load();
            }
        });

        BroadcastCenter.subscribe(BroadcastCenter.TITLE.DATADELETED, deletedReader = new BroadcastCenter.Reader() {
            @Override
            public void readNews(BroadcastCenter.TITLE title, Object content) {
                if (content == null || records == null)
                    return;
                if (_viewHolder == null)
                    return;

                if (!content.getClass().equals(BasePinnedListView.this._viewHolder.getDataClass()))
                    return;
                // The id scan, ignoring case, only decides whether to act; the removal uses
                // List.remove(Object), which matches through the model's equals.
                BaseDataModel data = (BaseDataModel) content;
                boolean exsit = false;
                for (BaseDataModel model : records) {
                    if (data.getId().equalsIgnoreCase(model.getId())) {
                        exsit = true;
                        break;
                    }
                }
                if (exsit) {
                    records.remove(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    public BasePinnedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (addedReader != null) {
            BroadcastCenter.subscribe(BroadcastCenter.TITLE.DATAADDED, addedReader);
            BroadcastCenter.subscribe(BroadcastCenter.TITLE.DATADELETED, deletedReader);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.DATAADDED, addedReader);
        BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.DATADELETED, deletedReader);
    }

    public void setAction(String action) {
        // Starts the first request. para, the view holder or fetchViewHodler should be set before
        // this, since the response is turned into models as soon as it arrives.
        setXListViewListener(this);
        // Shows the current time as the last refresh time in the pull header.
        setRefreshTime(new Date().toLocaleString());
        page = 1;
        this.action = action;
        load();
    }

    public void setPara(Map<String, Object> para) {
        // Resets to page 1 so the next load starts over, but sends nothing by itself.
        this.page = 1;
        this.para = para;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }

    public List<BaseDataModel> getDataSource() {
        return records;
    }

    /**
     * Replaces the rows without rebuilding section data; setting the adapter again makes the list
     * redraw.
     */
    public void setDataSource(List<BaseDataModel> records) {
        this.records = records;
        if (adapter != null)
            setAdapter(adapter);
    }


    public void setViewHolder(ViewHolder holder) {
        this._viewHolder = holder;
    }

    /**
     * Sends one request for the current page, with the URL built at call time: action "items",
     * page 2 and size 20 give items?page=2&sevpagecount=20.
     */
    public void load() {
        new AsyHttp(getContext(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int progress) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject obj) {
                loadingMore = false;
                try {
                    // AsyHttp.loading is a static indicator shared with other requests; every
                    // reply hides it.
                    AsyHttp.loading.setVisibility(View.INVISIBLE);
                    if (obj.has(LIST)) {
                        // Without a page field, page keeps the value that was sent, so a reply to
                        // a prefetch of page 2 still appends.
                        if (obj.has(PAGE)) {
                            page = obj.getInt(PAGE);
                            pageCount = obj.getInt(PAGECOUNT);
                            totalNumber = obj.getInt(TOTALNUMBER);
                            if (changeListener != null)
                                changeListener.onChanged(obj.getInt(TOTALNUMBER));
                        }
                        JSONArray table = obj.getJSONArray(LIST);
                        if (table.length() > 0) {
                            // The page in the reply decides: 0 or 1 rebuilds all sections, any
                            // higher page adds rows at the end.
                            if (page > 1)
                                append(table);
                            else
                                refresh(table);
                            if (onLoadDataCompleteListener != null)
                                onLoadDataCompleteListener.onLoadDataComplete(true, true);
                            return;
                        } else {
                            // An empty later page keeps the rows already shown.
                            if (page > 1)
                                return;
                            if (onLoadDataCompleteListener != null && page == 1)
                                onLoadDataCompleteListener.onLoadDataComplete(true, false);
                            // While a cycle-image header is shown, no empty view is added. The
                            // default one is inflated once, and either is added to the parent once.
                            if (lunboView == null) {
                                if (emptyView == null)
                                    emptyView = LayoutInflater.from(getContext()).inflate(R.layout.emty_list_view, null);
                                if (emptyView.getParent() == null)
                                    ((ViewGroup) getParent()).addView(emptyView);
                                setEmptyView(emptyView);
                            }
                        }
                    }
                    // Reached only when the response has no list or an empty first page. Either
                    // way the rows are cleared.
                    records = new ArrayList<>();
                    setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after rows are shown, after an empty list and after a parse error, so
                    // the pull-to-refresh header always closes.
                    stopRefresh();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject obj) {
                loadingMore = false;
                AsyHttp.loading.setVisibility(View.INVISIBLE);
                stopRefresh();
                stopLoadMore();
                // The error view is added only when rows are already shown; each such error
                // inflates and adds a fresh one.
                if (records != null && records.size() > 0) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.emty_list_view, null);
                    TextView tv = view.findViewById(R.id.tv_empty_view);
                    tv.setText(context.getString(R.string.base_list_view_error_network));
                    ((ViewGroup) getParent()).addView(view);
                    setEmptyView(view);
                }
                return false;
            }

        }).execute(this.action + "?" + SEVPAGESPAGE + "=" + this.page + "&" + SEVPAGECOUNT + "=" + this.pageSize);
    }

    public int getTotalNumber() {
        return totalNumber;
    }


    /**
     * Rebuilds all section data from a first page. Rows are regrouped by Grouping in order of
     * first appearance, so server order holds only inside a group: groups A, B, A give rows r0,
     * r2, r1 with section starts 0 and 2.
     */
    public void refresh(JSONArray records) {
        this.mapRecordList = new LinkedHashMap<>();
        this.records = new ArrayList<>();
        this.pinnedSectionRecords = new ArrayList<>();
        this.pinnedSectionPositionRecords = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            try {
                // getString throws when Grouping is missing; the catch reports (false, true) and
                // the loop moves on to the next record.
                String groupNames = records.getJSONObject(i).getString(SECTION_GROUP_TAG) + "";
                if (StringUtils.isBlank(groupNames))
                    groupNames = "其它";
                if (i == 0)
                    mapRecordList.put(groupNames, createListModel(groupNames, records));
                else {
                    // Only the first key is compared. A record from a group already stored puts it
                    // again with an equal list, and LinkedHashMap keeps the key's first insertion
                    // place, so each group appears once in order.
                    Set set = mapRecordList.keySet();
                    Iterator<String> it = set.iterator();
                    if (it.hasNext()) {
                        String next = it.next() + "";
                        if (!next.equals(groupNames))
                            mapRecordList.put(groupNames, createListModel(groupNames, records));
                    }
                }
            } catch (JSONException e) {
                if (onCreateDataCompletedListener != null)
                    onCreateDataCompletedListener.onCreateDataCompleteListener(false, true);
            }
        }
        // Builds running totals of group sizes starting at 0, then drops the last total, leaving
        // each section's start row: sizes 3 and 2 give 0, 3, 5, then 0, 3.
        pinnedSectionPositionRecords.add(0);
        Set set = mapRecordList.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            String key = it.next() + "";
            pinnedSectionRecords.add(key);
            List<BaseDataModel> l = mapRecordList.get(key);
            pinnedSectionPositionRecords.add(pinnedSectionPositionRecords.get(pinnedSectionPositionRecords.size() - 1) + l.size());
            for (int i = 0; i < l.size(); i++) {
                this.records.add(l.get(i));
            }
        }
        pinnedSectionPositionRecords.remove(pinnedSectionPositionRecords.size() - 1);
        // Called with (true, true) even when some records failed above.
        if (onCreateDataCompletedListener != null)
            onCreateDataCompletedListener.onCreateDataCompleteListener(true, true);
        // setAdapter also inflates a new pinned header view and installs the adapter as scroll
        // listener.
        setAdapter(adapter);
    }


    /**
     * Group name to its models, in first-appearance order; each refresh builds a new map.
     */
    Map<String, List<BaseDataModel>> mapRecordList;
    private List<BaseDataModel> records;
    /**
     * Section names in display order, index for index with pinnedSectionPositionRecords.
     */
    private List<String> pinnedSectionRecords;
    /**
     * Start row of each section in records, in increasing order; getSectionForPosition relies on
     * that order for its binary search.
     */
    private List<Integer> pinnedSectionPositionRecords;
    /**
     * JSON field naming a record's section.
     */
    private static String SECTION_GROUP_TAG = "Grouping";

    /**
     * Scans the whole array and collects every record whose group name, a blank one read as "其它"
     * as refresh reads it, equals groupNames, whatever its position.
     */
    private List<BaseDataModel> createListModel(String groupNames, JSONArray records) throws JSONException {
        List<BaseDataModel> sameList = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            // An exception here reaches refresh, so the group for that record is not stored.
            JSONObject obj = records.getJSONObject(i);
            String name = obj.getString(SECTION_GROUP_TAG) + "";
            if ((StringUtils.isBlank(name) ? "其它" : name).equals(groupNames))
                sameList.add(createModel(obj));
        }
        return sameList;
    }


    /**
     * Binds rows from records and answers section questions from the two section lists; setAdapter
     * also makes it the list's scroll listener.
     */
    public class SampleAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

        private int mLocationPosition = -1;


        Context context;

        public SampleAdapter(Context context) {
            this.context = context;
        }

        public View getView(int position, View container, ViewGroup parent) {
            // Section of this row, used below to tell whether the row starts its section.
            int section = getSectionForPosition(position);

            ViewHolder holder = null;
            // A new row gets its holder from fetchViewHodler when set, else by reflection from
            // _viewHolder's class, which needs a public constructor taking a Context; a reflection
            // failure leaves holder null and ends in the exception below.
            if (container == null) {
                try {
                    if (fetchViewHodler != null)
                        holder = fetchViewHodler.getViewHolder(records.get(position));
                    else
                        holder = _viewHolder.getClass().getConstructor(Context.class).newInstance(context);
                    container = holder.getView();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            } else {
                // A recycled row is expected to carry its ViewHolder as tag.
                holder = (ViewHolder) container.getTag();
            }
            if (holder == null)
                throw new RuntimeException("the holder is null, please check it");
            holder.setData(records.get(position));
            // Prefetch starts when the third row from the end is bound and no page is on its way.
            // With 20 rows this happens at position 17. page is raised first so load requests the
            // next page.
            if (!loadingMore && page < pageCount && position == records.size() - 3) {
                loadingMore = true;
                page += 1;
                load();
            }

            /** 是否是一个新的组  */
            if (getPositionForSection(section) == position) {
                // Row layouts need fields named PinnedHeaderParentView and PinnedHeaderTextView;
                // only the first row of each section shows this inline header.
                holder.getFields().get("PinnedHeaderParentView").setVisibility(View.VISIBLE);
                // index ends as the last j whose start equals this section's start; with
                // increasing starts that is section + 1, so the third section shows 3.
                int index = 0;
                for (int j = 0; j < pinnedSectionPositionRecords.size(); j++) {
                    if (pinnedSectionPositionRecords.get(j).equals(pinnedSectionPositionRecords.get(section)))
                        index = j + 1; //为了从1开始计数
                }
                // Text like "3/5 Name", with the index string passed to changeTextColor as the
                // part to colour.
                SpannableStringBuilder headerText;
                if (outsideIsBiggerThanSectionList)
                    headerText = changeTextColor(index + "/" + pinnedSectionSetFromOutSideRecords.size() + " " + pinnedSectionRecords.get(section), index + "");
                else
                    headerText = changeTextColor(index + "/" + pinnedSectionPositionRecords.size() + " " + pinnedSectionRecords.get(section), index + "");
                ((TextView) holder.getFields().get("PinnedHeaderTextView")).setText(headerText);
            } else {
                holder.getFields().get("PinnedHeaderParentView").setVisibility(View.GONE);
            }
            return container;
        }


        public int getCount() {
            return records.size();
        }


        public Object getItem(int position) {
            return records.get(position);
        }


        /**
         * The row position is the id, so ids change when rows are regrouped or removed.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // fetchViewHodler's types must lie from 0 to getViewTypeCount() - 1, as ListView
            // requires for view recycling.
            return fetchViewHodler != null ? fetchViewHodler.getItemViewType(records.get(position)) : 0;
        }

        @Override
        public int getViewTypeCount() {
            return fetchViewHodler != null ? fetchViewHodler.getViewTypeCount() : 1;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Updates the floating header for the first visible row.
            if (view instanceof BasePinnedListView) {
                configureHeaderView(firstVisibleItem);
            }
        }

        @Override
        public int getPinnedHeaderState(int position) {
            // Turns a list position, which counts header rows, into a records index: one less for
            // an enabled pull-refresh header and one less for a topic view.
            int realPosition;
            if (topicView != null)
                if (ismEnablePullRefresh())
                    realPosition = position - 2;
                else
                    realPosition = position - 1;
            else if (ismEnablePullRefresh())
                realPosition = position - 1;
            else
                realPosition = position;
            mLocationPosition = -1;

            // With isTop false or a position still inside the headers, the state is 0. The last
            // row of a section returns 2 so the next section pushes the header up; every other row
            // returns 1, including the last section, whose next start is -1.
            final int section = getSectionForPosition(realPosition);
            final int nextSectionPosition = getPositionForSection(section
                    + 1);
            // 当前分段区域的最后一个item的位置
            if (realPosition >= 0 && isTop) {
                if (nextSectionPosition != -1
                        && realPosition == nextSectionPosition - 1 && isTop) {
                    // 当该条目到达要切换的状态时候并且有next view，所以当前悬浮条随着这条移动
                    return 2;
                } else if (isTop) {
                    // 其它条目是显示的状态
                    return 1;
                }
            }
            return 0;


        }

        @SuppressLint("SetTextI18n")
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            int realPosition;
            if (topicView != null)
                if (ismEnablePullRefresh())
                    realPosition = position - 2;
                else
                    realPosition = position - 1;
            else if (ismEnablePullRefresh())
                realPosition = position - 1;
            else
                realPosition = position;
            // Adds 1 to get the shown section number, then steps back by 1 to read the title; the
            // total here is always the count of sections found in the data.
            int section = getSectionForPosition(realPosition) + 1;
            String title = (String) getSections()[section - 1];
            TextView tv = header
                    .findViewById(R.id.pinned_section_header_text);
            if (tv != null) {
                tv.setText(changeTextColor(section + "/" + pinnedSectionPositionRecords.size() + " " + title, section + ""));
            }
        }

        @Override
        public Object[] getSections() {
            // Builds a new array on each call.
            return pinnedSectionRecords.toArray();
        }

        /**
         * 根据所在的分段Header的首个位置的位置，来获取当前分段位置
         */
        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections return -1, which getPinnedHeaderState reads as having no next
            // section.
            if (section < 0 || section >= pinnedSectionRecords.size()) {
                return -1;
            }
            return pinnedSectionPositionRecords.get(section);
        }

        /**
         * 根据当前的位置来获取分段的索引
         */
        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getCount()) {
                return -1;
            }
            // Binary search over section starts: an exact hit is that section; otherwise the
            // result, minus insertion point minus 1, becomes insertion point minus 1, the section
            // begun before. With starts 0 and 3, row 4 gives -3 and then 1.
            int index = Arrays.binarySearch(pinnedSectionPositionRecords.toArray(), position);
            return index >= 0 ? index : -index - 2;
        }
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.changeListener = listener;
    }

    /**
     * The model class comes from fetchViewHodler for each JSON object when set, else from
     * _viewHolder's data class; one of them must be set before data arrives.
     */
    private BaseDataModel createModel(JSONObject json) {
        BaseDataModel baseDataModel;
        if (fetchViewHodler != null)
            baseDataModel = BaseDataModel.getModelByJson(fetchViewHodler.getModelClass(json), json);
        else
            baseDataModel = BaseDataModel.getModelByJson(_viewHolder.getDataClass(), json);
        return baseDataModel;
    }

    /**
     * Adds a later page at the end without touching section data, so binary search places the new
     * rows in the last section found by refresh.
     */
    public void append(JSONArray records) throws JSONException {
        for (int i = 0; i < records.length(); i++) {
            this.records.add(createModel(records.getJSONObject(i)));
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onRefresh() {
        if (onBaseListViewRefreshListener != null)
            onBaseListViewRefreshListener.onBaseListViewRefresh();
        // Pull-to-refresh requests page 0; a reply without a page field then rebuilds, since only
        // pages above 1 append.
        page = 0;
        load();
    }

    @Override
    public void onLoadMore() {
    }

    public void setFetchViewHodler(OnFetchViewHodler viewHodler) {
        this.fetchViewHodler = viewHodler;
    }

    /**
     * 本地方法，不提供外部调用
     */
    private SpannableStringBuilder changeTextColor(String wholeStr, String needChangeStr) {
        StringFormatUtil spannableStringBuild = new StringFormatUtil(context, wholeStr, needChangeStr, R.color.colorPrimary).fillColor();
        return spannableStringBuild.getResult();
    }

    /**
     * 设置顶部轮播
     */
    public void showCycleImage(List<ImageCycleView.ImageInfo> mImageUrls, ImageCycleView.OnPageClickListener onPageClickListener, ImageCycleView.LoadImageCallBack loadImageCallBack) {
        // A null list leaves any current banner in place.
        if (mImageUrls == null)
            return;
        // An earlier banner is removed first, so this method keeps at most one banner header.
        if (lunboView != null) {
            removeHeaderView(lunboView);
            lunboView = null;
        }
        this.isShowCycleImage = true;
        // lunboView stays set after dismissCycleImage, and while it is set load adds no empty
        // view.
        lunboView = LayoutInflater.from(context).inflate(R.layout.image_lun_bo_layout, null);
        ImageCycleView imageCycleView = (ImageCycleView) lunboView.findViewById(R.id.xlistview_cycle_image);
        imageCycleView.setOnPageClickListener(onPageClickListener);
        imageCycleView.loadData(mImageUrls, loadImageCallBack);
        addHeaderView(lunboView);
    }

    /**
     * 隐藏顶部轮播
     */
    public void dismissCycleImage() {
        // The reference is kept; the next showCycleImage removes and replaces it.
        if (lunboView != null && isShowCycleImage) {
            removeHeaderView(lunboView);
            this.isShowCycleImage = false;
        }
    }


    /**
     * 展示TopicView
     *
     * @param url            url
     * @param topic_title    展示的标题
     * @param topic_introduce 展示的描述
     */
    public void showTopicView(String url, String topic_title, String topic_introduce) {
        if (StringUtils.isEmpty(url))
            return;
        if (topicView != null) {
            removeHeaderView(topicView);
            topicView = null;
        }
        this.isShowTopicView = true;
        topicView = LayoutInflater.from(context).inflate(R.layout.topic_view_layout, null);
        AsyLoadImage iv = (AsyLoadImage) topicView.findViewById(R.id.ivTopic);
        TextView tvTopic = (TextView) topicView.findViewById(R.id.tvTopicTitle);
        TextView tvIntroduce = (TextView) topicView.findViewById(R.id.tvTopicIntroduce);
        TagFlowLayout tagFlowLayout = (TagFlowLayout) topicView.findViewById(R.id.flowTopicLayout);
        // Tags are read from the section names at this moment, so data must be loaded first, and
        // later refreshes do not change the tags.
        tagFlowLayout.setAdapter(new TagAdapter(pinnedSectionRecords.toArray()) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {
                LinearLayout container = new LinearLayout(context);
                TextView tv = new TextView(context);
                container.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.topic_tagflow_text_bg);
                tv.setText(o + "");
                tv.setPadding(15, 5, 15, 5);
                tv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                return container;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A tag's position is its section index; the bound check covers section lists that
                // shrank after the tags were made.
                if (position < pinnedSectionPositionRecords.size())
                    setListViewPos(pinnedSectionPositionRecords.get(position));
                return false;
            }
        });
        iv.setImageURI(url);
        tvTopic.setText(topic_title);
        tvIntroduce.setText(topic_introduce);
        topicView.setClickable(false);
        addHeaderView(topicView);
    }

    private void setListViewPos(int pos) {
        // pos is a records index; values past the last row are ignored.
        if (pos < records.size()) {
            // The 2 skips the pull-refresh header and the topic view.
            if (topicView != null) pos += 2;
            // smoothScrollToPosition exists from API level 8; older systems jump straight to the
            // row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                smoothScrollToPosition(pos);
            } else {
                setSelection(pos);
            }
        }
    }


    /**
     * 隐藏TopicView
     */
    public void dismissTopicView() {
        // The reference is kept, so getPinnedHeaderState and setListViewPos still count the topic
        // view as a header row.
        if (topicView != null && isShowTopicView) {
            removeHeaderView(topicView);
            this.isShowTopicView = false;
        }
    }

    public boolean isShowTopicView() {
        return isShowTopicView;
    }

    public boolean isShowCycleImage() {
        return isShowCycleImage;
    }

    public void setOnBaseListViewRefreshListener(OnBaseListViewRefreshListener onBaseListViewRefreshListener) {
        this.onBaseListViewRefreshListener = onBaseListViewRefreshListener;
    }

    /**
     * 设置数据处理监听
     */
    public void setOnCreateDataCompletedListener(OnCreateDataCompletedListener onCreateDataCompletedListener) {
        this.onCreateDataCompletedListener = onCreateDataCompletedListener;
    }

    /**
     * 设置外部提供的分组列表
     */
    public void setPinnedSectionRecords(List<String> pinnedSectionRecords) {
        // Read only for the inline header total in getView, and only while
        // outsideIsBiggerThanSectionList is true.
        this.pinnedSectionSetFromOutSideRecords = pinnedSectionRecords;
    }

    /**
     * 没有加载到任何内容的时候显示的emptyView
     */
    public void setEmptyViews(View emptyViews) {
        // load adds this view to the parent only when a first page comes back empty.
        this.emptyView = emptyViews;
    }

    /**
     * 没有加载到任何内容的时候显示的emptyView
     */
    public void setEmptyViews(int layoutResID) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        this.emptyView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
    }

    /**
     * 为emptyViews设置错误提醒,需要emptyViews的ID为tv_empty_view
     */
    public void setEmptyViewReminderText(String reminderStr) {
        if (emptyView != null) {
            TextView tv = emptyView.findViewById(R.id.tv_empty_view);
            tv.setText(reminderStr);
        }
    }

    /**
     * 上拉下拉各个操作后执行的事件
     */
    public void setOnLoadDataCompleteListener(OnLoadDataCompleteListener onLoadDataCompleteListener) {
        this.onLoadDataCompleteListener = onLoadDataCompleteListener;
    }

    // 自定义索引

    private static final int MAX_ALPHA = 255;

    // 组名
    private View mHeaderView;
    // 组的宽度
    private int mHeaderViewWidth;
    // 组的高度
    private int mHeaderViewHeight;
    // 是否有可见的组
    private boolean mHeaderViewVisible;

    /**
     * The header is painted by this list rather than added as a row, so fading edges are turned
     * off to keep it from fading.
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        // Disable vertical fading when the pinned header is present
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each call inflates a new pinned header, and the scroll listener is always this.adapter,
        // whatever adapter is passed.
        setPinnedHeaderView(LayoutInflater.from(context).inflate(R.layout.pinned_section_header, this, false));
        super.setAdapter(adapter);
        setOnScrollListener(this.adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The floating header is measured with the list's own specs, since no layout pass
            // measures it otherwise.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Keeps the header at the top after each layout and refreshes its state for the first
            // visible row.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    public void configureHeaderView(int position) {
        if (mHeaderView == null) {
            return;
        }

        // 0: 隐藏, 1: 显示, 2: 被下一组顶上去
        int state = adapter.getPinnedHeaderState(position);
        switch (state) {
            case 0: {
                mHeaderViewVisible = false;
                break;
            }

            case 1: {
                adapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Lays out again only when the header has moved away from the top.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            }

            case 2: {
                // Pushed state: the first visible child is the section's last row. Once its bottom
                // is above the header's height, the header moves up by the gap and fades: height
                // 40 and bottom 30 give y = -10 and alpha 255 * 30 / 40 = 191.
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int itemHeight = firstView.getHeight();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                adapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header sits on top of them.
        if (mHeaderViewVisible) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // isTop becomes true once H minus (abs(Y) + 3) is at most 11. For a topic view 200 high
        // with Y at -190, y is 193 and distance 7, so the pinned header may show.
        if (topicView != null) {
            int H = topicView.getHeight();
            int y = (int) Math.abs(topicView.getY()) + 3;
            int distance = H - Math.abs(y);
            if (distance <= 11)
                isTop = true;
            else
                isTop = false;
        }
        // Same header update as the adapter's onScroll, for when this method receives the scroll
        // event.
        if (view instanceof BasePinnedListView) {
            ((BasePinnedListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
