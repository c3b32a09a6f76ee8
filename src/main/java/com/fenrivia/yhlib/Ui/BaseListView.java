/*
 * Shows a paged list whose rows come from JSON fetched with AsyHttp and are bound through a
 * ViewHolder or an OnFetchViewHodler. setAction starts loading. load sends the current page and
 * page size, and its success callback reads the page fields, then refreshes the records for the
 * first page or appends them for later ones. The adapter requests the next page itself when a row
 * near the end is bound, and pull-to-refresh restarts from page 0. Data-added and data-deleted
 * broadcasts for the holder's data class reload the list or drop a row. Optional headers for a
 * cycling image and a topic sit above the rows.
 */
package com.fenrivia.yhlib.Ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivia.yhlib.R;
import com.fenrivia.yhlib.Util.ImageCycleView;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.ViewHolder;
import com.fenrivia.yhlib.interface_.OnBaseListViewRefreshListener;
import com.fenrivia.yhlib.interface_.OnChangedListener;
import com.fenrivia.yhlib.interface_.OnCreateDataCompletedListener;
import com.fenrivia.yhlib.interface_.OnFetchViewHodler;
import com.fenrivia.yhlib.interface_.OnLoadDataCompleteListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseListView extends XListView implements XListView.IXListViewListener{
	
	private Context context;
	
	/**
	 * Keys read from the response JSON. They are static and not final, so a change applies to
	 * every instance.
	 */
	public static  String LIST="list";
	public static  String PAGE="page";
	public static  String PAGECOUNT="pageCount";
	public static  String TOTALNUMBER = "totalNumber";
	
	
	/**
	 * Query parameter names that load appends to the action; with page 2 and page size 20 the
	 * request becomes action?page=2&sevpagecount=20.
	 */
	public static  String SEVPAGESPAGE="page";
	public static  String SEVPAGECOUNT="sevpagecount";
	
	
    public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}


	/**
	 * Page sent by the next load: 1 after setAction or setPara, 0 on pull-to-refresh, one more for
	 * a prefetch, and replaced by the response's page value when one is present.
	 */
	private int page= 0;
    private int pageCount;
    private int totalNumber; //总的条数
    /**
     * Sent as the page size of every request.
     */
    private int pageSize=20;
    private View emptyView;
    private boolean isShowCycleImage = false;
    private boolean isShowTopicView = false;
    private View lunboView;
	private View topicView;

	private OnChangedListener changeListener;


	private OnBaseListViewRefreshListener onBaseListViewRefreshListener;
     
	private OnLoadDataCompleteListener onLoadDataCompleteListener;
	private OnCreateDataCompletedListener onCreateDataCompletedListener;

    OnFetchViewHodler fetchViewHodler;
    
	String action;
	SampleAdapter adapter;
	

    Map<String, Object> para;
    
	private List<BaseDataModel> records;
	ViewHolder _viewHolder;
	private BroadcastCenter.Reader addedReader, deletedReader;
	/**
	 * Set while a prefetch request is under way so that binding more rows does not start another;
	 * both callbacks clear it.
	 */
	private boolean loadingMore;

    
	
	/**
	 * Only this constructor creates the adapter and subscribes to broadcasts. The other two leave
	 * adapter null. The subscriptions end when the view leaves its window and start again when it
	 * comes back.
	 */
	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPullLoadEnable(false);
		adapter = new SampleAdapter(getContext());

        if(records!=null){
            this.setAdapter(adapter);
        }

        
        // Reloads from the first page when the broadcast content's class equals the holder's data
        // class exactly; subclasses of that class do not match.
        BroadcastCenter.subscribe(BroadcastCenter.TITLE.DATAADDED, addedReader = new BroadcastCenter.Reader() {
			
			@Override
			public void readNews(BroadcastCenter.TITLE title, Object content) {
				if(content!=null&&_viewHolder!=null&&content.getClass().equals(_viewHolder.getDataClass())){
					page=1;
					load();
				}
			}
		});
        
         BroadcastCenter.subscribe(BroadcastCenter.TITLE.DATADELETED, deletedReader = new BroadcastCenter.Reader() {
      			
      			@Override
      			public void readNews(BroadcastCenter.TITLE title, Object content) {
      				// The row is first searched for by case-insensitive id, and removal and the
      				// adapter refresh happen only when a match was found.
      				if(content!=null&&_viewHolder!=null&&records!=null&&content.getClass().equals(_viewHolder.getDataClass())){
						final BaseDataModel data  = (BaseDataModel)content;
      					boolean find = false;
      					for(BaseDataModel item : records){
      						if(data.getId().equalsIgnoreCase(item.getId())){
      							find = true;
      							break;
      						}
      					}
      					if(find==true){
      						records.remove(data);
      						adapter.notifyDataSetChanged();
      					}
      				}
      			}
      		});
        
	}
	
	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public BaseListView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The readers exist only after the two-argument constructor, so the other constructors
		// subscribe to nothing here.
		if(addedReader!=null){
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
	
	/**
	 * Loads at once, so setPara and setViewHolder or setFetchViewHodler have to come first; the
	 * request uses the parameters, and the response is turned into models through the holder.
	 */
	public void setAction(String _action) {
		setXListViewListener(BaseListView.this);
		setRefreshTime(new Date().toLocaleString());
		page = 1;
		action = _action;
		load();
	}
	
	/**
	 * Only stores the parameters and resets the page; nothing is fetched until load runs.
	 */
	public void setPara(Map<String, Object> _para){
		this.page=1;
		para = _para;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<BaseDataModel> getDataSource() {
		return records;
	}

	/**
	 * Reattaches the adapter so the new list shows; after the one- or three-argument constructors
	 * adapter is null and nothing is attached.
	 */
	public void setDataSource(final List<BaseDataModel> records) {
		this.records = records;
        if(adapter!=null){
            this.setAdapter(adapter);
        }
	}

    public void setViewHolder(ViewHolder holder) {
		_viewHolder = holder;
	}
	
	
	/**
	 * Each call sends a new request for the current value of page, so page must be set before
	 * calling.
	 */
	public void load(){
		new AsyHttp(getContext(), para, new AsyHttp.IPostCallback(){
			@Override
			public void onAsyHttpProgress(int percent) {
				
			}

			@Override
			public void onAsyHttpSuccess(JSONObject  json) {
				loadingMore = false;
				try {
					// Hides the shared loading view held by AsyHttp.
					AsyHttp.loading.setVisibility(View.INVISIBLE);
 					if(json.has(LIST)){
 						// Without a page key the requested page number is kept. With one,
 						// pageCount and totalNumber must also be present, or getInt throws and the
 						// rest of this callback is skipped.
 						if(json.has(PAGE)){
 							page = json.getInt(PAGE);
 						 pageCount = json.getInt(PAGECOUNT);
                         totalNumber = json.getInt(TOTALNUMBER);
                         if(changeListener!=null){
                        	 changeListener.onChanged(json.getInt(TOTALNUMBER));
                         }
                         
 						}
                        JSONArray array = json.getJSONArray(LIST);
						if(array.length()>0){
							// A page number above 1 adds to the rows shown; 0 or 1 replaces them.
							if(page > 1){
								append(array);
							}else{
								refresh(array);
							}

							if(onLoadDataCompleteListener != null){
								onLoadDataCompleteListener.onLoadDataComplete(true,true);
							}
							// The finally block still runs, so stopRefresh is called on every
							// path.
							return;
						}else{
							// An empty later page keeps the rows already shown.
							if(page > 1){
								return;
							}
							if(onLoadDataCompleteListener != null){
								// On page 0, as after pull-to-refresh when the response has no
								// page key, the listener is not called.
								if(page==1){
									onLoadDataCompleteListener.onLoadDataComplete(true,false);
								}
							}
														//没有数据的时候显示空view
							if(BaseListView.this.lunboView==null){ //有轮播头部时不显示空布局
								// A view from setEmptyViews takes precedence over the default
								// layout, which is inflated once. Either way it is added once to
								// the parent, which must be a ViewGroup.
								if(emptyView==null){
									emptyView =  LayoutInflater.from(getContext()).inflate(R.layout.emty_list_view, null);
								}
								if(emptyView.getParent()==null){
									((ViewGroup)(getParent())).addView(emptyView);
								}
								setEmptyView(emptyView);
							}
						}
 						
 					}
					// Reached when the response has no list key or an empty first page. Records
					// are emptied and the adapter is reattached, so zero rows show.
					records = new ArrayList<BaseDataModel>();
					BaseListView.this.setAdapter(adapter);
					
		         } catch (JSONException e) {
		             e.printStackTrace();
		             
		         }finally{
		        	 stopRefresh();
		         }
				
			}

			@Override
			public Boolean onAsyHttpErr(JSONObject json) {
				// Clears the prefetch flag so a later bind can request the next page again.
				loadingMore = false;
				AsyHttp.loading.setVisibility(View.INVISIBLE);
				stopRefresh();
				stopLoadMore();
				// When rows are already shown, every error inflates a new error view and adds it
				// to the parent; a failed first load adds nothing.
				if(BaseListView.this.records!=null&&BaseListView.this.records.size()>0){
					//如果已有数据，也就是非第一次加载，则显示网络错误提示
				View view =  LayoutInflater.from(getContext()).inflate(R.layout.emty_list_view, null);
				TextView tv = (TextView)view.findViewById(R.id.tv_empty_view);
				tv.setText(context.getString(R.string.base_list_view_error_network));
				((ViewGroup)(getParent())).addView(view);
				setEmptyView(view);
				}
				return false;
			}
			
		}).execute(action+"?"+SEVPAGESPAGE+"="+page+"&"+SEVPAGECOUNT+"="+pageSize);
	}
	
	public int getTotalNumber() {
		return totalNumber;
	}



    /**
     * Replaces the records with new models and reattaches the adapter, which redraws the list from
     * the top.
     */
    public void refresh(final JSONArray jsonArray) throws JSONException{
    	records = new ArrayList<BaseDataModel>();
		for (int i = 0;i<jsonArray.length();i++){
 			createModel(jsonArray.getJSONObject(i));
 		}
		if(onCreateDataCompletedListener != null){
			onCreateDataCompletedListener.onCreateDataCompleteListener(true,true);
		}
		this.setAdapter(adapter);
    	
    }

    /**
     * Adds to the existing records, so a first-page refresh must already have created the list;
     * the adapter is only notified, so the rows already shown stay in place.
     */
    public void append(final JSONArray jsonArray) throws JSONException{
		for (int i = 0;i<jsonArray.length();i++){
 			createModel(jsonArray.getJSONObject(i));
 		}
		if(onCreateDataCompletedListener != null){
			onCreateDataCompletedListener.onCreateDataCompleteListener(true,false);
		}
		adapter.notifyDataSetChanged();
    }
	
	/**
	 * A fetchViewHodler chooses the model class for each JSON object; otherwise every row uses the
	 * holder's data class, so one of the two must be set.
	 */
	private void createModel(JSONObject _jsonObject) {
		if(fetchViewHodler!= null){
            records.add(BaseDataModel.getModelByJson(fetchViewHodler.getModelClass(_jsonObject),_jsonObject));
        }
        else{
            records.add(BaseDataModel.getModelByJson(_viewHolder.getDataClass(),_jsonObject));
        }
	}
	
	public class SampleAdapter extends BaseAdapter {
		Context context;
		public SampleAdapter(Context _context){
			context = _context;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
            if(convertView==null){
    			try {
                    if(fetchViewHodler!=null){
                        holder=fetchViewHodler.getViewHolder(records.get(position));
                    }else{
                        // Reflection needs a constructor taking a Context on the holder's class;
                        // any reflection failure leaves holder null and leads to the exception
                        // below.
                        holder = _viewHolder.getClass().getConstructor(Context.class).newInstance(context);
                    }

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
            }else{
            	// Relies on holder.getView() having tagged its view with the holder itself.
            	holder = (ViewHolder)convertView.getTag();
            }
            if(holder==null){
            	throw new RuntimeException("the holder is null, please check it");
            }
			holder.setData(records.get(position));
			// Prefetch: binding the third-from-last row requests the next page while more remain
			// and none is on its way. With 40 rows loaded on page 2 of 5, binding row 37 requests
			// page 3. A list with fewer than three rows never triggers it.
			if(!loadingMore&&page<pageCount&&position==(records.size()-3)){
				loadingMore = true;
				page ++;
				load();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return BaseListView.this.records.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

        /**
         * if you should multi view type you should override this function
         * @param position
         * @return
         */
        @Override
        public int getItemViewType(int position){
            // The values returned must lie between 0 and getViewTypeCount minus one, as
            // BaseAdapter requires.
            if(fetchViewHodler!=null)
                return fetchViewHodler.getItemViewType(records.get(position));
            return 0;
        }

        /**
         * if you should multi view type you should override this function
         * @return
         */
        @Override
        public int getViewTypeCount(){
            if(fetchViewHodler!=null)
                return fetchViewHodler.getViewTypeCount();
            return 1;
        }
	}

	@Override
	public void onRefresh() {
		if (onBaseListViewRefreshListener!=null) {
			onBaseListViewRefreshListener.onBaseListViewRefresh();
		}
		// Page 0 is sent, so the response's page value, if there is one, decides whether the rows
		// are replaced or appended.
		page = 0;
		load();
	}

	@Override
	public void onLoadMore() {

	}

	public void setOnChangeListener(OnChangedListener listener){
		changeListener = listener;
	}

    public void setFetchViewHodler(OnFetchViewHodler _fetchViewHodler) {
        fetchViewHodler = _fetchViewHodler;
    }

    /**
     * 显示轮播信息
     * @param mImageUrls  传入的图片 url 地址集合
     * @param onPageClickListener 对应每页点击监听
     */
	public void showCycleImage(List<ImageCycleView.ImageInfo> mImageUrls, ImageCycleView.OnPageClickListener onPageClickListener, ImageCycleView.LoadImageCallBack loadImageCallBack){
		// A null list leaves any current header in place; a non-null one replaces the previous
		// header with a newly inflated one.
		if(mImageUrls!=null){

			if(lunboView!=null){
				removeHeaderView(lunboView);
				lunboView = null;
			}
			//初始化轮播图
			isShowCycleImage = true;
			lunboView = LayoutInflater.from(context).inflate(R.layout.image_lun_bo_layout, null);
			ImageCycleView mAdView = (ImageCycleView) lunboView.findViewById(R.id.xlistview_cycle_image);
			mAdView.setOnPageClickListener(onPageClickListener);
			mAdView.loadData(mImageUrls, loadImageCallBack);
			
			addHeaderView(lunboView);
		}
	}
	
	/**
	 * Removes the header but keeps lunboView set, so load still shows no empty view.
	 */
	public void dismissCycleImage(){
		if(lunboView!=null&&isShowCycleImage){
			removeHeaderView(lunboView);
			isShowCycleImage = false;
		}
	}
	
	/**
	 * 显示专题信息
	 * @param url 专题的显示图片url
	 * @param topicTitle  专题的标题
	 * @param topicInroduce 专题的介绍
	 */
	public void showTopicView(String url, String topicTitle, String topicInroduce){
		       // Nothing is shown for an empty url, not even a header with just a title.
		       if(!StringUtils.isEmpty(url)){
			    if(topicView!=null){ //只显示一个viewTopic，重复传入，会remove后从新显示
					removeHeaderView(topicView);
					topicView = null;
				}
				isShowTopicView = true;
				topicView = LayoutInflater.from(context).inflate(R.layout.topic_view_layout, null);
				AsyLoadImage iv = (AsyLoadImage) topicView.findViewById(R.id.ivTopic);
				TextView tvTopic = (TextView) topicView.findViewById(R.id.tvTopicTitle);
				TextView tvIntroduce = (TextView) topicView.findViewById(R.id.tvTopicIntroduce);
				// Reached only for a non-empty url, so the image is hidden only when isBlank
				// reports the url blank.
				if(StringUtils.isBlank(url)){
					iv.setVisibility(View.GONE);
				}else{
					iv.setImageURI(url);
				}
				
				// A blank title or introduction keeps the layout's own text.
				if(!StringUtils.isBlank(topicTitle)){
					tvTopic.setText(topicTitle);
				}
				
				if(!StringUtils.isBlank(topicInroduce)){
					tvIntroduce.setText(topicInroduce);
				}
				
				addHeaderView(topicView);
			}
	}
	
	public void dismissTopicView(){
		if(topicView!=null&&isShowTopicView){
			removeHeaderView(topicView);
			isShowTopicView = false;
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

	public void setEmptyViews(View emptyView){
		this.emptyView = emptyView;
	}
	
	/**
	 * Replaces the view that load adds on the next empty first page; a view added earlier stays in
	 * the parent.
	 */
	public void setEmptyViews(int resId){
		this.emptyView = LayoutInflater.from(getContext()).inflate(resId, null);
	}
	
	public void setEmptyViewReminderText(String reminderStr){
		// Affects a custom empty view, which must contain tv_empty_view, or the default one once
		// an empty load has shown it.
		if(emptyView!=null){
			TextView tv = (TextView)emptyView.findViewById(R.id.tv_empty_view);
			tv.setText(reminderStr);
		}
	}

	public void setOnLoadDataCompleteListener(
			OnLoadDataCompleteListener onLoadDataCompleteListener) {
		this.onLoadDataCompleteListener = onLoadDataCompleteListener;
	}

	public void setOnCreateDataCompletedListener(
			OnCreateDataCompletedListener onCreateDataCompletedListener) {
		this.onCreateDataCompletedListener = onCreateDataCompletedListener;
	}

	
}
