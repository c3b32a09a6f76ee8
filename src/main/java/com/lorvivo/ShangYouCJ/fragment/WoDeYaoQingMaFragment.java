/*
 * Lists the user's codes in a swipe-menu list and deletes them one at a time from a swipe action,
 * or in a batch of checked rows. The title bar's right text toggles edit mode, which shows the
 * delete button and publishes the new state through BroadcastCenter; that text is shown only after
 * a load that succeeded with data. deleteComments sends one delete request per row and counts
 * successes in succeededCount, a field shared by every request in flight. When the count reaches
 * the batch size, the list reloads and edit mode ends.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.viewholder.WoDeYaoQingMaHolder;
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

/**
 * 我的验证码页面
 */
public class WoDeYaoQingMaFragment extends PopFragment implements View.OnClickListener {
    private WoDeYaoQingMaHolder holder;
    @ViewInject( R.id.yanzhengma_listview )
    private BaseSwipeMenuListView lvYanZhengMa;
    private BaseDataModel mdata;
    /**
     * Current edit mode, toggled by the right text and cleared after a successful delete.
     */
    private boolean isEditStatus = false;
    /**
     * Batch-delete button, visible only in edit mode.
     */
    @ViewInject(R.id.ib_delete)
    private ImageButton ibDelete;
    /**
     * Successes so far in the current batch; onClick resets it before each batch, while single
     * deletes only increment it.
     */
    private int succeededCount=0;

    public static WoDeYaoQingMaFragment newInstance(){
        WoDeYaoQingMaFragment fragment = new WoDeYaoQingMaFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and injection must come before initTitle, which sets listeners on rightText
        // and ibDelete.
        View view = super.onCreateView(inflater,container,savedInstanceState,R.layout.fragment_wodeyanzhengma);
        x.view().inject(this,view);
        initTitle();
        initData();
        return view;
    }

    private void initTitle(){
        title.setText("我的验证码");
        rightText.setText("编辑");
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setClickable(true);
        rightText.setOnClickListener(this);
        ibDelete.setOnClickListener(this);
    }

    private void initData(){
        holder = new WoDeYaoQingMaHolder(getActivity());
        // Hides the edit text after an empty or failed load, so the edit toggle is offered only
        // when rows exist.
        lvYanZhengMa.setOnLoadDataCompleteListener(new OnLoadDataCompleteListener() {
            @Override
            public void onLoadDataComplete(boolean isSuccessed,boolean hasData) {
                if(isSuccessed&&hasData)
                    rightText.setVisibility(View.VISIBLE);
                else
                    rightText.setVisibility(View.INVISIBLE);
            }
        });
        lvYanZhengMa.setViewHolder(holder);
        lvYanZhengMa.setAction("/InviteCode/create.json");
        lvYanZhengMa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String yzm = lvYanZhengMa.getDataSource().get(position-1).getValue("InviteCode").toString();
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                 // create "删除" item
                switch(menu.getViewType()){
                    case 0:
                        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                        deleteItem.setBackground(R.color.collection_delete);
                        deleteItem.setWidth(CommonFunction.dp2px(getActivity(),90));
                        deleteItem.setIcon(R.mipmap.ic_delete);
                        menu.addMenuItem(deleteItem);
                        break;

                }

            }
        };

        lvYanZhengMa.setMenuCreator(creator);
        lvYanZhengMa.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete; here the position indexes the data
                // source directly, while item clicks subtract one.
                switch (index) {
                    case 0:
                        deleteComments(1,lvYanZhengMa.getDataSource().get(position));
                        break;
                }
            }
        });
    }

    /**
     * batchSize is the number of requests in the batch; 1 takes the single-delete path. A batch of one
     * checked item also uses that path, with the same result.
     */
    private void deleteComments(final int batchSize,BaseDataModel dataModel){
        Map<String,Object> params = new HashMap<>();
        // Concatenation turns a null value into the text null, which passes the empty check. Only
        // an empty Guid sends nothing, and in a batch succeededCount then cannot reach the batch
        // size.
        String guid = dataModel.getValue("Guid") + "";
        if(!StringUtils.isEmpty(guid)){
            params.put("Guid", guid);
            new AsyHttp(getActivity(), params, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    // Incremented on each success only. If any request in a batch fails, succeededCount never
                    // reaches batchSize and the list is neither refreshed nor taken out of edit mode.
                    succeededCount++;
                    // A single delete finishes on its first success without checking
                    // succeededCount.
                    if(batchSize==1){//表示删除一个item时的handler
                        lvYanZhengMa.onRefresh();
                        showToash("删除成功");
                        isEditStatus = false;
                        rightText.setText("编辑");
                        ibDelete.setVisibility(View.GONE);
                    }else{//表示删除多个item时的handler
                        // Example: three checked rows send three requests. Completions can arrive
                        // in any order, and the third success brings the count to 3 and runs the
                        // refresh once.
                        if(succeededCount==batchSize){
                            lvYanZhengMa.onRefresh();
                            showToash("删除成功");
                            isEditStatus = false;
                            rightText.setText("编辑");
                            ibDelete.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    return false;
                }

                @Override
                public void onAsyHttpProgress(int percent) {

                }
            }).execute("/News/deleteRemark.json");
        }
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
        // Nothing is saved, as newInstance takes no arguments.
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_delete://删除事件处理
                // Collects rows whose isChecked value reads "true" as text, so both a Boolean true
                // and the string "true" count.
                List<BaseDataModel> list = new ArrayList<>();
                List<BaseDataModel> source = lvYanZhengMa.getDataSource();
                if(source!=null&&source.size()>0) {
                    for (BaseDataModel checked : source) {
                        if (("" + checked.getValue("isChecked")).equals("true")){
                            list.add(checked);
                        }
                    }
                }
                if ( list.size() > 0){
                    //每次批量删除重新计数已完成的请求
                    succeededCount = 0;
                    // Every request gets the full count as its batch size, so whichever success
                    // arrives last triggers the refresh.
                    for ( int i = 0; i < list.size(); i++){
                        deleteComments(list.size(),list.get(i));
                    }
                }
                // With nothing checked, no request is sent; the button stays live for the items
                // checked next.
                break;
            // Toggles edit mode, switching the right text between its two labels and showing or
            // hiding the delete button.
            case R.id.title_RightTextView://右上角编辑点击事件处理
                if(isEditStatus){
                    isEditStatus = false;
                    rightText.setText("编辑");
                    ibDelete.setVisibility(View.GONE);
                }else{
                    isEditStatus = true;
                    rightText.setText("取消");
                    ibDelete.setVisibility(View.VISIBLE);
                }
                // Published after the toggle, so subscribers receive the new value, which is true
                // on entering edit mode.
                BroadcastCenter.publish(BroadcastCenter.TITLE.ViSIBLE, isEditStatus);
                break;
        }
    }
}
