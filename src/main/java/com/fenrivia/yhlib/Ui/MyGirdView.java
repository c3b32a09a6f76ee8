/*
 * A GridView that loads paged JSON records from a server and shows each one through a ViewHolder.
 * setAction resets to page 1 and calls load, which sends para through AsyHttp to action with page
 * and page-size query parameters. The reply's "list" array becomes BaseDataModel objects of the
 * holder's data class. A reply whose page is above 1 appends them to the shared records list;
 * otherwise it replaces the list, and an empty or missing list leaves an empty grid. The inner
 * adapter reads that same list, so a holder must be set before any load.
 */
package com.fenrivia.yhlib.Ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGirdView extends GridView {
    /**
     * Static, so every instance shares the inflater from the most recently built one; only the
     * two-argument constructor sets it.
     */
    private static LayoutInflater layoutInflater;
    String action;
    Map<String,Object> para;
    /**
     * Rows the adapter reads. It is null until setDataSource or a load runs, is replaced by
     * refresh or an empty reply, and is grown by append.
     */
    private ArrayList<BaseDataModel> records;
    /**
     * Page sent with the next request. setAction and setPara reset it to 1, and a reply carrying
     * "page" overwrites it.
     */
    int page = 0;
    int pageSize=20;
    int[] colors = {Color.parseColor("#56CD919E"),Color.parseColor("#56CDCD00"),
            Color.parseColor("#56AEEEEE"),Color.parseColor("#C0FF3E"),
            Color.parseColor("#BF3EFF"),Color.parseColor("#C1FFC1"),
            Color.parseColor("#4876FF")};
    int totalNumber;
    /**
     * Copied from the reply only when the reply carries "page".
     */
    int pageCount;
    MyListAdapter adapter;
    /**
     * Prototype holder: its data class types every model, and its class is instantiated by
     * reflection for each new row view.
     */
    ViewHolder _viewHolder;
    private NetWorkLoadSuccess netWorkSuccessInterface;

    /**
     * Both constructors create the adapter, so setDataSource and a load attach it.
     */
    public MyGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutInflater = LayoutInflater.from(context);
        adapter=new MyListAdapter();
    }

    public MyGirdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter=new MyListAdapter();
    }

    /**
     * Loads at once, so set para and the page size before calling this or the request goes out
     * without them.
     */
    public void setAction(String action) {
        this.page=1;
        this.action = action;
        load();
    }

    /**
     * Resets to page 1 but does not load; the map is used by the next load.
     */
    public void setPara(Map<String, Object> para) {
        this.page=1;
        this.para = para;
    }

    public  void setPageSize(int pageSize){
        this.pageSize=pageSize;
    }

    public ArrayList<BaseDataModel> getDataSource() {
        return records;
    }


    /**
     * Attaching the adapter again makes the grid reread the new list.
     */
    public void setDataSource(ArrayList<BaseDataModel> records) {
        this.records = records;
        if (adapter != null) {
            this.setAdapter(adapter);
        }
    }

    public void setViewHolder(ViewHolder viewHolder) {
        this._viewHolder = viewHolder;
    }

    /**
     * 根据前面的参数进行加载
     */
    public void load(){

        // With action "list.do", page 2 and page size 20, the request goes to
        // "list.do?sevpagespage=2&sevpagecount=20".
        new AsyHttp(this.getContext(), para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }
            @Override
            public void onAsyHttpSuccess(JSONObject jo) {
                try {
                    // Fires on every success reply, before parsing, even when the list turns out
                    // empty.
                    if (MyGirdView.this.netWorkSuccessInterface != null) {
                        MyGirdView.this.netWorkSuccessInterface.onSuccess();
                    }
                    if (jo.has("list")) {
                        // Without "page" in the reply, the page that was requested stays and
                        // decides between append and refresh.
                        if (jo.has("page")) {
                            MyGirdView.this.page = jo.getInt("page");
                            MyGirdView.this.pageCount = jo.getInt("pageCount");
                        }
                        JSONArray records = jo.getJSONArray("list");

                        if (records.length() > 0) {
                            // A reply with page 3 adds to the existing rows; a reply with page 1
                            // replaces them.
                            if (MyGirdView.this.page > 1) {
                                MyGirdView.this.append(records);
                            } else {
                                MyGirdView.this.refresh(records);
                            }
                            // Returning here skips the empty-grid reset below.
                            return;
                        }
                    }
                    // A reply with no "list" or an empty one clears the grid.
                    MyGirdView.this.records = new ArrayList<BaseDataModel>();
                    MyGirdView.this.setAdapter(MyGirdView.this.adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject jo) {
                return false;
            }
        }).execute(action + "?sevpagespage="+page+"&sevpagecount="+pageSize);

    }



    /**
     * Starts a fresh list before parsing and then reattaches the adapter so the grid redraws from
     * the new rows.
     */
    public void refresh(JSONArray records) throws JSONException {
        this.records = new ArrayList<BaseDataModel>();
        for (int i = 0; i < records.length(); i++) {
            createModel(records.getJSONObject(i));
        }


        this.setAdapter(adapter);
    }

    /**
     * Adds onto the current list, so records must already exist from an earlier refresh or
     * setDataSource; it only notifies the adapter and does not reattach it.
     */
    public void append(JSONArray records) throws JSONException {


        for (int i = 0; i < records.length(); i++) {
            createModel(records.getJSONObject(i));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Needs _viewHolder set, because it supplies the class each JSON object is turned into.
     */
    private void createModel(JSONObject json) {
        records.add(BaseDataModel.getModelByJson(_viewHolder.getDataClass(), json));
    }

    /**
     * Counts and indexes the outer records list directly; each item id is simply its position.
     */
    public class MyListAdapter extends BaseAdapter {
        private int layout;

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int arg0) {
            return records.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A new row gets a holder of the prototype's class, built through its constructor that
            // takes a Context, and the holder's view becomes the row.
            if (convertView == null) {
                try {
                    holder = _viewHolder.getClass().getConstructor(Context.class).newInstance(parent.getContext());      //通过反射得到ViewHolder

                    convertView = holder.getView();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            } else {
                // A recycled row must carry its holder as the view tag.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setData(records.get(position));
            return convertView;

        }
    }


    public void setNetWorkSuccessInterface(NetWorkLoadSuccess netWorkSuccessInterface) {
        this.netWorkSuccessInterface = netWorkSuccessInterface;
    }

    public static interface NetWorkLoadSuccess{
        void onSuccess();
    }
}
