/*
 * Full-screen search panel shown as a popup. It loads hot keywords from the server, shows up to
 * ten stored history keywords, and, as the user types, fetches related-word suggestions into a
 * list that replaces the hot and history area. Choosing a hot keyword or a suggestion goes through
 * saveKeyword, which rewrites the history table, refreshes the history tags through
 * notifyDataSetChange and publishes a navigation broadcast carrying a result fragment. Tapping a
 * history tag or pressing search in the editor publishes the same navigation without touching
 * history. The history table in DbHelper is the shared state: historyList is reloaded from it on
 * each refresh, and each server reply replaces the suggestion list whole.
 */
package com.lorvivo.ShangYouCJ.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.SearchHistoryEntity;
import com.lorvivo.ShangYouCJ.fragment.SouSuoJieGuoFragment;
import com.lorvivo.ShangYouCJ.utils.DbHelper;
import com.fenrivia.yhlib.Ui.flowLayout.FlowLayout;
import com.fenrivia.yhlib.Ui.flowLayout.TagAdapter;
import com.fenrivia.yhlib.Ui.flowLayout.TagFlowLayout;
import com.fenrivia.yhlib.Util.ScreenUtil;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCenterPop extends PopupWindow implements TextWatcher {

    private ListAdapter mAdapter;
    private WindowManager wm;
    private Context context;
    private ClearableEditText editText;
    private LinearLayout llHistory, llReminder, underList;
    private List<String> hotData;
    private TagFlowLayout gvHotSearch, gvHistory;
    private TagAdapter historyAdapter;
    private List<SearchHistoryEntity> historyList;
    DbHelper dbHelper;
    private ImageButton clear;
    private ListView guanLianCi;
    /**
     * Suggestions shown by ListAdapter. Each related-search reply replaces this list, and both the
     * adapter and the item click handler read it, so a row position always refers to the last
     * reply.
     */
    private List<String> list;
    /**
     * Latest editor text, set on each change. It feeds the fallback suggestion row and the
     * highlight in the suggestion rows.
     */
    private String searchText;

    public SearchCenterPop(Context context) {
        this.context = context;
        // The database helper must be set before create(), because initViews reads the history
        // table.
        dbHelper = DbHelper.getInstance(context);
        create();
    }

    //初始化弹窗
    private void create() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_search_center, null);
        setContentView(contentView);
        // The popup covers the whole screen. showPopupWindow later changes the height to the
        // parent's height.
        setWidth(ScreenUtil.getScreenWidth(context));
        setHeight(ScreenUtil.getScreenHeight(context));
        setFocusable(true);
        setOutsideTouchable(false);
        update();
        ColorDrawable dw = new ColorDrawable(0xb3b3b3);
        setBackgroundDrawable(dw);
        //设置弹出窗体动画效果
        setAnimationStyle(R.style.bottom_in_and_out_animation);
        initViews(contentView);
    }

    //初始化控件
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews(View v) {
        editText = (ClearableEditText) v.findViewById(R.id.etSearch);
        llHistory = (LinearLayout) v.findViewById(R.id.llSearchHistory);
        llReminder = (LinearLayout) v.findViewById(R.id.llEmptySearchHistoryReminder);
        underList = (LinearLayout) v.findViewById(R.id.ll_xia);
        gvHotSearch = (TagFlowLayout) v.findViewById(R.id.gvHotSearch);
        clear = (ImageButton) v.findViewById(R.id.ibClearSearchHistory);
        gvHistory = (TagFlowLayout) v.findViewById(R.id.gvSearchHistory);
        guanLianCi = (ListView) v.findViewById(R.id.glc_list);
        // Hot keywords are fetched once per popup instance. The reply must hold a "list" array of
        // objects with a "Keyword" string. Empty keywords are dropped, and a malformed reply only
        // logs the exception, leaving the hot area without an adapter.
        new AsyHttp(null, null, new AsyHttp.IPostCallback() {
            @Override
            public Boolean onAsyHttpErr(JSONObject jo) {
                return null;
            }

            @Override
            public void onAsyHttpSuccess(JSONObject jo) {
                try {
                    hotData = new ArrayList<String>();
                    JSONArray list = jo.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        String keyword = ((JSONObject) list.get(i)).getString("Keyword");
                        if (!keyword.equals(""))
                            hotData.add(keyword);
                    }
                    showHotKeyword(hotData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyHttpProgress(int Progress) {

            }
        }).execute("/News/hotKeywords.json");

        historyList = new ArrayList<>();
        // The empty list above is replaced at once by the stored rows. The adapter below is built
        // over this list and later gets the reloaded list through setmTagDatas.
        historyList = dbHelper.search(SearchHistoryEntity.class);

        historyAdapter = new TagAdapter<SearchHistoryEntity>(historyList) {
            @Override
            public View getView(FlowLayout parent, final int position, SearchHistoryEntity entity) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_gv_keyword, gvHistory, false);
                TextView tv = (TextView) v.findViewById(R.id.tvKeyWord);
                // Reads the field by position rather than the entity argument, so it relies on
                // historyList being the list the adapter was last given.
                tv.setText(historyList.get(position).getKeyword());
                tv.setClickable(true);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String history = historyList.get(position).getKeyword();
                        // A history tap navigates directly and leaves the history table and its
                        // order unchanged.
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE
                                , SouSuoJieGuoFragment.newInstance(history));
                    }
                });
                return v;
            }
        };
        gvHistory.setAdapter(historyAdapter);
        // Must run after historyAdapter is assigned, since notifyDataSetChange pushes data into
        // it. It also sorts, trims the history to ten rows and toggles the empty-history reminder.
        notifyDataSetChange();
        clear.setClickable(true);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the whole history table. notifyDataSetChange then replaces the fresh empty
                // list with the database reload and shows the empty reminder.
                dbHelper.drop(SearchHistoryEntity.class);
                historyList = new ArrayList<SearchHistoryEntity>();
                notifyDataSetChange();
            }
        });

        LinearLayout backBtn = (LinearLayout) v.findViewById(R.id.ibSearchCenterBack);
        // The back button background follows the app's night-mode switch.
        if (CommonFunction.nightModel(context).getNightModeSwitch()) {
            backBtn.setBackground(context.getResources().getDrawable(R.drawable.selector_black_for_color_primary));
        } else {
            backBtn.setBackground(context.getResources().getDrawable(R.drawable.selector_white_for_color_primary));
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The keyboard is raised for the editor as soon as the panel is built.
        CommonFunction.popUpKeyBorad(editText);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 (unspecified) also arrives from a hardware Enter key; the soft
                // keyboard's search action comes with no key event. Navigation needs non-empty
                // text. This path publishes without saving to history. Returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (editText.getText().length() > 0) {
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE
                                , SouSuoJieGuoFragment.newInstance("" + editText.getText().toString().trim()));
                    }
                }
                return false;
            }
        });
        guanLianCi.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through saveKeyword, so the fallback row "搜:  text" is stored as just the
                // typed text.
                String str = list.get(position);
                saveKeyword(str);

            }
        });
    }

    //保存搜索词
    private void saveKeyword(String str) {
        SearchHistoryEntity s = new SearchHistoryEntity();
        // Rows built for an empty suggestion reply carry a prefix and two spaces. Splitting on the
        // two spaces and taking part 1 keeps the typed text, for example "搜:  gold" gives "gold".
        if (!str.contains("搜:")) {
            s.setKeyword(str);
        } else {
            String keyword = str.split("  ")[1];
            s.setKeyword(keyword);
        }
        s.setSearchTime(System.currentTimeMillis());
        // Each stored row with the same keyword is deleted before the new one is saved, so a
        // keyword appears once with the latest search time. For example, history [gold, oil] plus
        // a choice of gold leaves oil and a new gold row.
        List<SearchHistoryEntity> hList = dbHelper.search(SearchHistoryEntity.class);
        if (hList != null && hList.size() > 0) {
            for (int i = 0; i < hList.size(); i++) {
                if (hList.get(i).getKeyword().equals(s.getKeyword())) {
                    dbHelper.deleteCriteria(SearchHistoryEntity.class, "id", "" + hList.get(i).getId());
                }
            }
        }

        dbHelper.save(s);
        // The history is refreshed before navigating, so the new keyword is already listed when
        // the result page opens.
        notifyDataSetChange();
        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE
                , SouSuoJieGuoFragment.newInstance(s.getKeyword()));
    }

    /**
     * Reloads history from the database and shows it. The old list, which the adapter holds, is
     * cleared first. After sorting by the entity's own ordering, if more than ten rows exist, the
     * last one is deleted from the database and the method calls itself. Each pass removes one
     * row, so 12 rows become 11, then 10, and the pass at 10 stops. When the outer call resumes,
     * the field holds the final reload, and that list goes to the adapter.
     */
    private void notifyDataSetChange() {
        if (historyList != null && historyList.size() > 0) {
            historyList.clear();
        }

        historyList = dbHelper.search(SearchHistoryEntity.class);
        if (historyList != null && historyList.size() > 0) {
            Collections.sort(historyList);
            if (historyList.size() > 10) {
                SearchHistoryEntity removed = historyList.remove(historyList.size() - 1);
                dbHelper.deleteCriteria(SearchHistoryEntity.class, "id", "" + removed.getId());
                notifyDataSetChange();
            }
        }
        historyAdapter.setmTagDatas(historyList);
        historyAdapter.notifyDataChanged();
        // A null or empty reload hides the history block and shows the reminder instead.
        if (historyList == null || historyList.size() == 0) {
            llHistory.setVisibility(View.GONE);
            llReminder.setVisibility(View.VISIBLE);
        } else {
            llHistory.setVisibility(View.VISIBLE);
            llReminder.setVisibility(View.GONE);
        }
    }

    //显示 热门搜索
    private void showHotKeyword(final List<String> data) {
        // Builds a new adapter over the given list. Each tag's click reads data by its position
        // and saves it the same way as a chosen suggestion.
        gvHotSearch.setAdapter(new TagAdapter<String>(data) {
            @Override
            public View getView(FlowLayout parent, final int position, String s) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_gv_keyword, gvHotSearch, false);
                TextView tv = (TextView) v.findViewById(R.id.tvKeyWord);
                tv.setText(s);
                tv.setClickable(true);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String hotword = data.get(position);
                        saveKeyword(hotword);
                    }
                });
                return v;
            }
        });
    }

    /**
     * 搜索
     *
     * @param str
     */
    private void search(final String str) {
        Map<String, Object> para = new HashMap<>();
        para.put("Keyword", str);
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public Boolean onAsyHttpErr(JSONObject jo) {
                return null;
            }

            @Override
            public void onAsyHttpSuccess(JSONObject jo) {
                SearchHistoryEntity s = new SearchHistoryEntity();
                s.setKeyword("list.get(postion)");
                s.setSearchTime(System.currentTimeMillis());
                dbHelper.save(s);
            }

            @Override
            public void onAsyHttpProgress(int Progress) {

            }
        }).execute("/News/searchNews.json");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the editor rather than s and keeps the text in searchText. Blank text shows the
        // hot and history area and hides the suggestions; any other text does the reverse.
        searchText = editText.getText().toString();
        if (StringUtils.isBlank(searchText)) {
            underList.setVisibility(View.VISIBLE);
            guanLianCi.setVisibility(View.GONE);
        } else {
            underList.setVisibility(View.GONE);
            guanLianCi.setVisibility(View.VISIBLE);
        }

        // Every text change starts a new request. Each reply fills its own list, which replaces
        // the shown one together with a fresh adapter.
        Map<String, Object> para = new HashMap<>();
        final List<String> found = new ArrayList<String>();
        para.put("Keyword", searchText);
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public Boolean onAsyHttpErr(JSONObject jo) {
                return null;
            }

            @Override
            public void onAsyHttpSuccess(JSONObject jo) {
                try {
                    JSONArray lists = jo.getJSONArray("list");
                    // With no matches, the list gets one row made of the prefix, two spaces and
                    // the text, which saveKeyword later splits apart. searchText is read when the
                    // reply arrives, so the row holds the editor text at that moment.
                    if(lists.length() > 0){
                        for (int i = 0; i < lists.length(); i++) {
                            String keyword = ((JSONObject) lists.get(i)).getString("Keyword");
                            if(!StringUtils.isBlank(keyword))
                                found.add(keyword);
                        }
                    }else {
                        found.add("搜:  " + searchText);
                    }
                    list = found;
                    showList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAsyHttpProgress(int Progress) {

            }
        }).execute("/News/relatedSearch.json");
    }

    /**
     * A new adapter is made for each reply. ListAdapter reads the field list, so list must be set
     * before this runs.
     */
    private void showList() {
        mAdapter = new ListAdapter();
        guanLianCi.setAdapter(mAdapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //实现适配器
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A recycled row keeps its Holder in the view tag, so only new rows are inflated and
            // looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_glc_list_item, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if(list.size() > 0){
                String str = list.get(position);
                holder.tv_glc.setText(str);
                // Colours the parts of the row that match the current editor text with the fixed
                // colour given here.
                holder.tv_glc.setSpecifiedTextsColor(str,searchText,Color.parseColor("#efA50000"));
            }
            return convertView;
        }


        private class Holder {
            public MyTextView tv_glc;

            public Holder(View view) {
                tv_glc = (MyTextView) view.findViewById(R.id.tv_glc);
            }
        }
    }

    /**
     * 显示弹窗，已显示时关闭
     */
    public void showPopupWindow(View parent, int status) {
        //设置高度=父窗体高度
        setHeight(parent.getMeasuredHeight());
        // The height matches the parent's measured height, so the parent must already be measured.
        // status is passed as the offset from the top. A second call while the popup is showing
        // closes it instead.
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.TOP, parent.getMeasuredWidth(), status);
        } else {
            this.dismiss();
        }
    }
}
