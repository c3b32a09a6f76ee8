/*
 * Shows one news item from the BaseDataModel handed to newInstance: its title, date, visit count,
 * keyword tags and HTML body in a WebView, plus a praise counter, the latest comments and related
 * news, the last two fetched through AsyHttp. onCreate restores the model, and onCreateView
 * injects the views and fills the title bar. It then starts a thread that waits 300 ms and posts
 * message 4, so the praise state and the rest of the screen (initView) are filled in later on the
 * handler. User actions such as praise, favourite, comment, share, font size and picture list all
 * pass through onClick. Server answers write back into the shared model and call notifyChanged.
 * ShareSDK results come back through the PlatformActionListener methods and are turned into
 * handler messages 1 to 3 for the toasts.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.CommentNewsAdapter;
import com.lorvivo.ShangYouCJ.adapter.RelatedNewsAdapter;
import com.lorvivo.ShangYouCJ.entity.CommentSingleEntity;
import com.lorvivo.ShangYouCJ.entity.NewsDetailRelateEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.lorvivo.ShangYouCJ.view.CommentFloatPop;
import com.lorvivo.ShangYouCJ.view.SetTextPop;
import com.fenrivia.yhlib.Ui.flowLayout.FlowLayout;
import com.fenrivia.yhlib.Ui.flowLayout.TagAdapter;
import com.fenrivia.yhlib.Ui.flowLayout.TagFlowLayout;
import com.jointem.plugin.photo.util.FileUtils;
import com.fenrivia.yhlib.CommonSetting;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.Ui.ScrListView;
import com.fenrivia.yhlib.Util.ScreenUtil;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The fields title and rightText and the methods showToash and navTo used below come from
 * PopFragment. Implementing View.OnClickListener lets every clickable view and popup row share the
 * single onClick switch, and PlatformActionListener receives the share outcomes.
 */
public class NewsDetailFragment extends PopFragment implements View.OnClickListener, PlatformActionListener {

    // 列表的子条目关于PraiseCount部分
    @ViewInject(R.id.child_send_comments_parised_iv)
    private ImageView ivPraised;
    /**
     * initView hides this checkbox and shows ivPraised instead, so praising works through the
     * image. praiseNew only touches the checkbox to uncheck it when no user is logged in.
     */
    @ViewInject(R.id.child_send_comments_parise)
    private CheckBox cbPraise;

    /**
     * Hidden unless the related-news request reports a totalNumber above zero.
     */
    @ViewInject(R.id.new_detail_tuijiang_parent_ll)
    private LinearLayout llParentTuiJian;

    //相关信息推荐部分
    // 相关新闻推荐,List展示部分
    @ViewInject(R.id.aboutListView)
    private ScrListView relatedListView;
    // 最新评论展示部分
    @ViewInject(R.id.newCommentsListView)
    private ScrListView newCommentsListView;
    // 上方可滚动部分,新闻内容展示
    @ViewInject(R.id.newsTitle)
    private TextView newsTitle;
    @ViewInject(R.id.newsPostTime)
    private TextView newsPostData;
    @ViewInject(R.id.tv_visitnum)
    private TextView tv_visitnum;
    /**
     * initNewPraise writes an abbreviated count here (99+, k, w). praiseNew writes the raw count
     * returned by the server.
     */
    @ViewInject(R.id.newsPraiseCount)
    private TextView tvNewsPraiseCount;
    /**
     * Loaded from the model's Praised value in initNewPraise. It picks the red text and the
     * likesel icon.
     */
    private boolean isPraised = false;
    private boolean ignoreChange = false;

    /**
     * Holds the label (Smallest, Small, Normal, Large, Largest) of the stored or most recently
     * chosen WebView text size.
     */
    private String textSizeSettings;
    /**
     * Either the layout's WebView or a new full-screen-height one built in initView. It stays null
     * until the delayed initView runs, which is why the lifecycle methods check it for null.
     */
    private WebView webView;
    protected static final String ARGUMENT_KEY = "ClassId";
    /**
     * The news record behind the whole screen. Every displayed field is read from it, and the
     * praise and favourite callbacks write results back into it before calling notifyChanged.
     */
    private BaseDataModel mdata;
    /**
     * Copied from the model's Guid in onCreateView. It identifies the news item in every request
     * and every navigation to the comment screen.
     */
    private String guid;
    /**
     * Rebuilt on each showPersonPop call. collection and several onClick branches dismiss it, so
     * they expect the menu to have been opened first.
     */
    private PopupWindow popupWindow;
    /**
     * These views sit inside the popup menu. showCollected and showNotCollected write to them, so
     * those two methods only work after showPersonPop has inflated the menu.
     */
    private TextView collection;
    private ImageView popMenuLeft;
    private ImageView imageRight;
    private View parentView;
    /**
     * String form of the model's Collected value, read when the popup menu opens.
     */
    private String collectedState;
    //分享页面的布局
    @ViewInject(R.id.wxShare)
    private LinearLayout wxShare;
    @ViewInject(R.id.wbShare)
    private LinearLayout wbShare;
    @ViewInject(R.id.qqShare)
    private LinearLayout qqShare;
    @ViewInject(R.id.pyqShare)
    private LinearLayout pyqShare;

    @ViewInject(R.id.commentsText)
    private TextView commentsText;
    @ViewInject(R.id.sendComment)
    private Button sendComment;
    @ViewInject(R.id.news_comments_ll)
    private LinearLayout allCommentsLL;
    @ViewInject(R.id.gvKeyWord)
    private TagFlowLayout gvKeyWord;

    @ViewInject(R.id.tvDetailZuiXinPingLun)
    private TextView tvDetailZuiXinPingLun;
    @ViewInject(R.id.tvGengDuoPingLun)
    private TextView tvGengDuoPingLun;

    @ViewInject(R.id.webViewParentLL)
    private LinearLayout webViewParentLL;

    private List<BaseDataModel> relatedData;
    private List<BaseDataModel> commentsData;
    private List<CommentSingleEntity> commentList;
    /**
     * Filled once by initView with the non-empty, space-separated words of the Keyword value, then
     * shown as tags.
     */
    private List<String> keyWordData = new ArrayList<>();
    /**
     * 分享SDK的处理handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The isAdded check skips setup when the fragment was detached during the 300 ms
            // delay, since initView needs getActivity and getResources.
            switch (msg.what){
                case 1:showToash("分享成功");break;
                case 2:showToash("操作异常,分享取消");break;
                case 3:showToash("分享取消");break;
                case 4:if (isAdded()) {initNewPraise();initView();}
            }
        }
    };

    /**
     * The model is stored under the class name, the same key onCreate and saveBundleState use. No
     * arguments are attached when the model is null or has no name-values, and then onCreate can
     * only recover it from saved state.
     */
    public static NewsDetailFragment newInstance(BaseDataModel data) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        if(data != null && data.getNameValues() != null && data.getNameValues().size() > 0) {
            Bundle b = new Bundle();
            b.putSerializable(fragment.getClass().getName(), data);
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递过来的该新闻的数据
        Bundle b = getArguments();
        // Arguments take priority over saved state. Either way mdata must be non-null before
        // onCreateView, which reads it straight away.
        if (b != null)
            mdata = (BaseDataModel) getArguments().getSerializable(getClass().getName());
        else if(savedInstanceState != null)
            mdata = (BaseDataModel)savedInstanceState.getSerializable(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_news_detail);
        // Injection must run before any @ViewInject field is touched, including those in initTitle
        // right below.
        x.view().inject(this, parentView);

        guid = mdata.getValue("Guid").toString();
        initTitle(parentView);

        // Background thread that only sleeps 300 ms and then posts message 4. The heavy setup
        // (initNewPraise and initView) therefore runs on the handler after the view has already
        // been returned.
        new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(4);
            }
        }.start();
        // 根据该新闻的guid,获取该新闻相关的一些数据
        return parentView;
    }

    /*
     * 初始化界面
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Hooks up the share buttons and the praise image, writes the share icon, applies the
        // text-size setting, builds keyword tags, loads the HTML body, and then decides on
        // comments and requests related news.
        wxShare.setOnClickListener(this);
        wbShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        pyqShare.setOnClickListener(this);
        cbPraise.setVisibility(View.GONE);
        ivPraised.setVisibility(View.VISIBLE);
        ivPraised.setOnClickListener(this);
        // The share methods read FileUtils.SDPATH plus this same file name, so they rely on this
        // write having happened before any share button is pressed.
        FileUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tubiao), "SYCJicon.png");

        // Remembers the stored size label before the next line overwrites the stored setting with
        // CommonSetting.TextSize. setWebViewTextSize later reads that overwritten value.
        if (!StringUtils.isBlank(""+ CommonSetting.getSettings(getActivity(), "SettingsTextSize", false))) {
            textSizeSettings = "" + CommonSetting.getSettings(getActivity(), "SettingsTextSize", false);
        }
        CommonSetting.setSettings(getActivity(),"SettingsTextSize",CommonSetting.TextSize,false);

        tvGengDuoPingLun.setOnClickListener(this);//跳转评论
        //加载关键字
        String keyWord = mdata.getValue("Keyword")+"";
        if (!StringUtils.isEmpty(keyWord)){
            // Splitting on a single space turns a double space into an empty piece, which the loop
            // drops. For example, "A  B" becomes ["A", "", "B"] and yields the tags A and B.
            String keyWords[] = keyWord.split(" ");
            for (String kw : keyWords) {
                if (!kw.equals("")){
                    keyWordData.add(kw);
                }
            }
            gvKeyWord.setAdapter(new TagAdapter<String>(keyWordData) {
                @Override
                public View getView(FlowLayout parent, int position, final String str) {
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_gv_keyword,gvKeyWord,false);
                    TextView tv = (TextView) v.findViewById(R.id.tvKeyWord);
                    tv.setText(str);
                    tv.setClickable(true);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a tag asks the navigation broadcast to open a search-result
                            // page for that exact word.
                            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, SouSuoJieGuoFragment.newInstance(str));
                        }
                    });
                    return v;
                }
            });
        }
        String visitnum = mdata.getValue("VisitNum") + "";
        if (!StringUtils.isBlank(visitnum)) {
            tv_visitnum.setText(visitnum);
        } else {
            tv_visitnum.setText("609");
        }

        // 加载html
        String htmlContent ="" + mdata.getValue("Content");
        // Bodies with an embed tag that has autostart="true" get a fresh WebView as tall as the
        // screen, added to webViewParentLL. All other bodies use the WebView already in the
        // layout.
        if(htmlContent.contains("<embed") && htmlContent.contains("autostart=\"true\"")) {
            webView = new WebView(getActivity());
            webViewParentLL.addView(webView , new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.getScreenHeight(getActivity())));
            webViewParentLL.setBackgroundColor(getResources().getColor(R.color.trans_gray));
        } else {
            webView = (WebView) parentView.findViewById(R.id.webView);
            webView.setVisibility(View.VISIBLE);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        // 设置webView组件
        WebSettings webSettings = webView.getSettings();
        //关闭缩放按钮
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置不支持缩放
        webSettings.setSupportZoom(false);
        // 设置不能使用多窗口
        webSettings.setSupportMultipleWindows(false);
        // 设置缓存

        webSettings.setDomStorageEnabled(true);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Private app directory for the WebView application cache. With LOAD_CACHE_ELSE_NETWORK, a
        // cached copy is used whenever one exists, even if it has expired.
        String cacheDir = getActivity().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        webSettings.setAppCachePath(cacheDir);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Limit of 10 * 1024 * 1024 = 10485760 bytes.
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);

        // 启用插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置地理定位数据库路径
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE)
                .getPath();
        webSettings.setGeolocationDatabasePath(dir);

        // 显示html内容
        setWebViewTextSize();
        CommonFunction.loadWebviewImgFitScreen(getActivity(), webView, htmlContent);

        // Boolean.valueOf accepts "true" in any letter case and returns false for anything else,
        // including an empty string. Any other Remarkable value therefore turns comments off and
        // hides the comment block.
        String remarkable = mdata.getValue("Remarkable").toString();
        //计算是否允许评论(Remarkable  根据true/false进行判断)
        Boolean isRemarkable = Boolean.valueOf(remarkable);
        if(isRemarkable == false){
            commentsText.setHint("不可评论");
            sendComment.setClickable(false);
            sendComment.setTextColor(getResources().getColor(R.color.gray_bg_2));
            sendComment.clearFocus();
            allCommentsLL.setVisibility(View.GONE);
        }else {
            allCommentsLL.setVisibility(View.VISIBLE);
            commentsText.setOnClickListener(this);
            // Comments are only fetched when commenting is allowed.
            getCommentsList();
        }

        sendComment.setClickable(false);
        // 加载相关新闻
        getRelatedNews();
    }

    /**
     * 展示PraiseCount的信息
     */
    private void initNewPraise() {
        // Both Praised and PraiseCount are read through toString, so the model must hold both
        // keys.
        String praised = mdata.getValue("Praised").toString();
        int newPraiseCount = 0;
        // An empty count is treated as 0. Any other value must parse as an int, or the Integer
        // constructor throws NumberFormatException.
        if(!mdata.getValue("PraiseCount").toString().equals("")){
            newPraiseCount = new Integer(mdata.getValue("PraiseCount").toString());
        }
        // When Praised is an empty string, the count text is left untouched and isPraised keeps
        // its previous value. Otherwise the stored value must be a Boolean for the cast to
        // succeed.
        if (!praised.equals("")) {
            isPraised = (boolean) mdata.getValue("Praised");
            if (isPraised) {
                // Counts below 100 are shown as they are. From 100 to 999 the text is 99+, from
                // 1000 to 9999 it is thousands with a k (2500 becomes 2k), and anything larger is
                // ten-thousands with a w (25000 becomes 2w). A praised item shows the number in
                // red.
                if (newPraiseCount < 100) {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">"
                            + newPraiseCount + "</font>"));
                } else if (newPraiseCount < 1000 && newPraiseCount >= 100) {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">99+</font>"));
                } else if (newPraiseCount < 10000 && newPraiseCount >= 1000) {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + newPraiseCount / 1000 + "k</font>"));
                } else {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">"
                            + newPraiseCount / 10000 + "w</font>"));
                }
            } else {
                if (newPraiseCount < 100) {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font>" + newPraiseCount + "</font>"));
                } else if (newPraiseCount < 1000 && newPraiseCount >= 100) {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font>99+</font>"));
                } else if (newPraiseCount < 10000 && newPraiseCount >= 1000) {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font>" + newPraiseCount / 1000 + "k</font>"));
                } else {
                    tvNewsPraiseCount.setText(Html.fromHtml("<font>" + newPraiseCount / 10000 + "w</font>"));
                }

            }
        }
       if (isPraised){
           ivPraised.setImageResource(R.mipmap.likesel);
       }else {
           ivPraised.setImageResource(R.mipmap.like);
       }
    }

    /*
     * 获取相关新闻
     */
    private void getRelatedNews() {
        // Without a keyword no request is sent, and the related block keeps the visibility it has
        // in the layout. Otherwise at most 3 related items are asked for, keyed by keyword and
        // this item's guid.
        Map<String, Object> para = new HashMap<String, Object>();
        String keyWord = mdata.getValue("Keyword").toString();
        if (StringUtils.isBlank(keyWord))
            return;
        para.put("Keyword", keyWord);
        para.put("Guid", guid);
        para.put("pageSize", 3);

        new AsyHttp(null, para, new AsyHttp.IPostCallback() {

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                try {
                    if(json.getInt("totalNumber") > 0) {
                        showRelated(json);
                        llParentTuiJian.setVisibility(View.VISIBLE);
                    } else {
                        llParentTuiJian.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                try {
                    // Shows the server's msg field. If the error JSON lacks msg, a generic network
                    // message is shown instead.
                    showToash(json.getString("msg"));
                } catch (JSONException e) {
                    showToash("访问失败，请检查网络!");
                }
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {

            }
        }).execute(new String[] { "/News/listRelatedNews.json" });
    }

    /*
     * 展示相关新闻
     */
    private void showRelated(JSONObject json) throws JSONException {

        // A new list is created on every call. When the response list is missing or "[]", the list
        // view keeps whatever adapter it had.
        relatedData = new ArrayList<BaseDataModel>();
        if (json.has("list")) {
            String listText = ""+json.getString("list");
            if (!listText.equals("[]")){
                JSONArray list = json.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    // Each entry becomes a NewsDetailRelateEntity model. Successful conversions
                    // are appended through onSuccessed, and failures only show a toast.
                    BaseDataModel.getModelByJson(
                            NewsDetailRelateEntity.class, list.getJSONObject(i),
                            new BaseDataModel.GetModeByIdResult() {
                                @Override
                                public void onSuccessed(BaseDataModel model) {
                                    relatedData.add(model);
                                }
                                @Override
                                public void onFailed(String noData) {
                                    showToash(noData);
                                }
                            });
                }

                relatedListView.setAdapter(new RelatedNewsAdapter(getActivity(), relatedData));
                relatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Selecting a related item opens a new detail fragment for that item
                        // through the navigation broadcast.
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, NewsDetailFragment
                                .newInstance(relatedData.get(position - 1)));
                    }
                });
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initTitle(View v) {
        // title is the title-bar view of the base fragment, and it shows the category name.
        title.setText(mdata.getValue("ClassifyName")+"");
        newsTitle.setText(mdata.getValue("Title").toString().trim());
        newsPostData.setText(mdata.getValue("PostDate").toString().trim());
        rightText.setVisibility(View.GONE);
        // The plus icon on the right of the title bar opens the popup menu built by showPersonPop.
        imageRight =  (ImageView)v.findViewById(R.id.imgRight);
        imageRight.setImageResource(R.mipmap.jiahaowhite);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setOnClickListener(this);
    }

    /*
     * 展示弹出框的效果
     */
    private void showPersonPop(View view) {
        // The menu is inflated afresh on every open, so collection and popMenuLeft always point at
        // the views of the newest popup.
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_person_info, null);
        collection = (TextView) contentView.findViewById(R.id.tv_collection);
        popMenuLeft = (ImageView) contentView.findViewById(R.id.popMenuLeft);
        RelativeLayout addColection = (RelativeLayout) contentView
                .findViewById(R.id.popAdd);
        RelativeLayout share = (RelativeLayout) contentView
                .findViewById(R.id.popShare);
        RelativeLayout mComment = (RelativeLayout) contentView
                .findViewById(R.id.popComment);
        RelativeLayout textFont = (RelativeLayout) contentView
                .findViewById(R.id.popTextFont);
        RelativeLayout picListLL = (RelativeLayout) contentView
                .findViewById(R.id.popPicList);

        addColection.setOnClickListener(this);
        share.setOnClickListener(this);
        mComment.setOnClickListener(this);
        textFont.setOnClickListener(this);

        // The item counts as favourited only when Collected reads exactly "true".
        collectedState = mdata.getValue("Collected").toString();
        if (collectedState.equals("true")){
            showCollected();
        }else {
            showNotCollected();
        }
        // 检查是否有picList
        if ((""+ mdata.getValue("PhotoCount")) != null
                && !("" + mdata.getValue("PhotoCount")).equals("0")) {
            // The picture-list row is revealed only when PhotoCount is not "0" and the Photos list
            // has a first entry with name-values. Otherwise the row keeps its layout visibility
            // and has no click handler.
            List<BaseDataModel> photosList = (List<BaseDataModel>) mdata.getValue("Photos");
            if (photosList != null && photosList.size() > 0
                    && photosList.get(0).getNameValues() != null
                    && photosList.get(0).getNameValues().size() > 0) {
                picListLL.setVisibility(View.VISIBLE);
                picListLL.setOnClickListener(this);
            }
        }


        // The popup is two fifths of the screen width (1080 px gives 432 px) and focusable.
        // Together with the touch interceptor and background below, this lets an outside tap or
        // Back dismiss it.
        popupWindow = new PopupWindow(contentView, ScreenUtil
                .getScreenWidth(getActivity()) * 2 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.pop_black_background));
        popupWindow.showAsDropDown(view);
    }

    /**
     * 当前新闻已被收藏
     */
    private void showCollected() {
        collection.setText(R.string.detail_yishoucang);
        collection.setTextColor(getResources().getColor(R.color.red));
        popMenuLeft.setBackgroundResource(R.mipmap.starsel);
    }

    /**
     * 恢复收藏状态
     */
    private void showNotCollected() {
        collection.setText(R.string.detail_tianjiashoucang);
        collection.setTextColor(getResources().getColor(R.color.white));
        popMenuLeft.setBackgroundResource(R.mipmap.star);
    }

    private void getCommentsList(){
        Map<String,Object> para = new HashMap<String, Object>();
        if(StringUtils.isBlank(guid))
            return ;
        // The request sends this item's guid under the key ClassId and asks for 3 comments, the
        // same number this block can show.
        para.put("ClassId",guid);
        para.put("pageSize",3);
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                try {
                    showComments(json);
                    // totalNumber decides the heading. For example, 5 shows the more-comments link
                    // and "最新评论(5)", 2 hides the link and shows "最新评论(2)", and 0 hides the link
                    // and shows "暂无评论".
                    if (json.getInt("totalNumber") > 3) {
                        tvGengDuoPingLun.setVisibility(View.VISIBLE);
                        tvDetailZuiXinPingLun.setText(Html.fromHtml("最新评论(<font color=\"red\">"+json.getInt("totalNumber")+"</font>)"));//设置更多评论
                    }else{
                        tvGengDuoPingLun.setVisibility(View.GONE);

                        if (json.getInt("totalNumber") == 0) {
                            tvDetailZuiXinPingLun.setText("暂无评论");//设置更多评论
                        } else {
                            tvDetailZuiXinPingLun.setText(Html.fromHtml("最新评论(<font color=\"red\">"+json.getInt("totalNumber")+"</font>)"));//设置更多评论

                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                try {
                    showToash(json.getString("msg"));
                } catch (JSONException e) {
                    showToash("访问失败，请检查网络!");
                }
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {
            }
        }).execute(new String[] { "/News/listNewsRemarks.json" });
    }

    /*
     * 显示所有评论
     */
    private void showComments(JSONObject jsonObject) throws JSONException {
        // Rebuilt on each reload, for example after a comment is posted. An empty or missing list
        // hides the more-comments link.
        commentsData = new ArrayList<>();
        if (jsonObject.has("list")) {
            String listText = "" + jsonObject.getString("list");
            if (!listText.equals("[]")) {
                JSONArray list = jsonObject.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    // Uses the overload of getModelByJson that returns the model directly, unlike
                    // the callback form in showRelated.
                    commentsData.add(BaseDataModel.getModelByJson(NewsDetailRelateEntity.class, list.getJSONObject(i)));
                }

                final CommentNewsAdapter adapter = new CommentNewsAdapter(getActivity(), commentsData);
                newCommentsListView.setAdapter(adapter);
                // Praise taps on a comment row arrive here with that comment's guid.
                adapter.setOnCheckedListener(new CommentNewsAdapter.GetChecked() {
                    @Override
                    public void OnChecked(String guid) {
                        praiseComment(guid);
                    }
                });
            } else {
                tvGengDuoPingLun.setVisibility(View.GONE);
            }
        } else {
            tvGengDuoPingLun.setVisibility(View.GONE);
        }
    }

    private void sendComments(){
        if(Database.getUser() == null){
            showToash(getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            return;
        }else {
            Map<String, Object> para = new HashMap<String, Object>();
            if (StringUtils.isBlank(guid))
                return;
            para.put("Guid", guid);
            para.put("Brief", commentsText.getText().toString().trim());
            new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    showToash("评论成功");
                    getCommentsList();
                    try {
                        mdata.setValue("RemarkCount", json.getString("RemarkCount"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    mdata.notifyChanged();
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {

                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {
                }
            }).execute(new String[]{"/News/remark.json"});
        }
    }

    /*
     * 评论点赞
     */
    private void praiseComment(String guid){
        // Logged-out users get a toast and are sent to the login page. Otherwise the praise
        // request is sent and its response is ignored, so the comment row itself keeps whatever
        // state the adapter gave it.
        if(Database.getUser() == null){
            showToash(getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            return;
        }else {
            Map<String, Object> para = new HashMap<String, Object>();
            if (StringUtils.isBlank(guid))
                return;
            para.put("Guid", guid);
            new AsyHttp(null, para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {

                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {
                }
            }).execute(new String[]{"/News/remarkPraise.json"});
        }
    }

    /*
     * 给当前新闻点赞
     */
    private void praiseNew(){
        // Logged-out users get the checkbox reset, a toast and the login page. The server toggles
        // the praise and returns the new state, which drives the icon, the colour and the model.
        if(Database.getUser() == null){
            showToash(getString(R.string.do_after_login));
            cbPraise.setChecked(false);
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            return;
        }else {
            Map<String, Object> para = new HashMap<String, Object>();
            if (StringUtils.isBlank(guid))
                return;
            para.put("Guid", guid);
            new AsyHttp(null, para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    // 获取json对应的数据(True/false),如果为true,则将标记为已点赞,否则相反
                    // 根据是否点赞,来判断用户当前的点击状态
                    try {
                        // The raw count from the server is shown here without abbreviation. For
                        // example, Praised true with PraiseCount "120" shows a red 120, while
                        // initNewPraise would show 99+ for the same value. Both values are stored
                        // back into the model and listeners are notified.
                        if (json.has("Praised")&&json.has("PraiseCount")){
                            if(json.getBoolean("Praised")){
                                boolean praised = json.getBoolean("Praised");
                                String praiseCount = json.getString("PraiseCount");
                                tvNewsPraiseCount.setTextColor(getResources().getColor(R.color.red_weibo));
                                ivPraised.setImageResource(R.mipmap.likesel);
                                mdata.setValue("PraiseCount", praiseCount);
                                mdata.setValue("Praised", praised);
                                tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">"+praiseCount+"</font>"));
                            }else{
                                boolean praised = json.getBoolean("Praised");
                                String praiseCount = json.getString("PraiseCount");
                                tvNewsPraiseCount.setTextColor(getResources().getColor(R.color.gray_text));
                                ivPraised.setImageResource(R.mipmap.like);
                                tvNewsPraiseCount.setText(Html.fromHtml("<font>"+praiseCount+"</font>"));
                                mdata.setValue("PraiseCount", praiseCount);
                                mdata.setValue("Praised", praised);
                            }
                            mdata.notifyChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {

                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {
                }
            }).execute(new String[]{"/News/praise.json"});
        }
    }

    /**
     * Logged out means the menu is closed, a toast is shown and the login page opens. Otherwise
     * the server toggles the favourite, and its Collected answer picks the toast, the menu styling
     * and the value written to the model.
     */
    private void collection() {
        if(Database.getUser() == null){
            popupWindow.dismiss();
            showToash(getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            return;
        }else {
            //获取内容信息
            Map<String, Object> para = new HashMap<String, Object>();
            if (StringUtils.isBlank(guid))
                return;
            para.put("Guid", guid);
            new AsyHttp(null, para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    try {
                        if (json.getBoolean("Collected")) {
                            showToash("已收藏");
                            showCollected();
                            mdata.setValue("Collected", true);
                            mdata.notifyChanged();
                        } else {
                            showToash("取消收藏");
                            //恢复UI
                            showNotCollected();
                            mdata.setValue("Collected", false);
                            mdata.notifyChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {

                    return null;
                }

                @Override
                public void onAsyHttpProgress(int percent) {
                }
            }).execute(new String[]{"/News/collection.json"});
        }
    }

    @Override
    public void onClick(View v) {
        // Single dispatch point for every view that registered this fragment as its click
        // listener, including the rows of the popup menu.
        switch (v.getId()) {
            case R.id.child_send_comments_parised_iv:
                    praiseNew();
                break;
            case R.id.commentsText:
                showFloatCommentPop();
                break;
            case R.id.wxShare:
                wechatShare();
                break;
            case R.id.wbShare:
                weiboShare();
                break;
            case R.id.qqShare:
                qqShare();
                break;
            case R.id.pyqShare:
                pyqShare();
                break;
            case R.id.tvGengDuoPingLun:
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, CommentDetailFragment.newInstance(guid, "/News/listNewsRemarks.json"));
                break;
            case R.id.popAdd:
                popupWindow.dismiss();
                collection();
                break;
            case R.id.popComment:
                popupWindow.dismiss();
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, CommentDetailFragment.newInstance(guid, "/News/listNewsRemarks.json"));
                break;
            case R.id.popShare:
                popupWindow.dismiss();
                // This share path goes through CommonFunctionUtils with the whole model, unlike
                // the four direct platform buttons.
                new CommonFunctionUtils(getActivity()).share(v, mdata);
                break;
            // 设置字号
            case R.id.popTextFont:
                popupWindow.dismiss();
                final SetTextPop popup = new SetTextPop(getActivity());
                popup.setOnChangeListener(new SetTextPop.GetSeekBar() {
                    @Override
                    public void onChange(SeekBar seekBar, int progress) {
                        // The seek bar is read in steps of 20. For example, 15 gives Smallest, 45
                        // gives Normal and 95 gives Largest. Values of 20 or below, negatives
                        // included, give Smallest, and only values above 100 reach the final
                        // fallback. CommonSetting.TextSize is also set, and the next initView
                        // stores it as the saved setting.
                        if(progress <= 20){
                            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                            textSizeSettings = "Smallest";
                            CommonSetting.TextSize = "Smallest";
                        }else if (progress <= 40 && progress > 20){
                            textSizeSettings = "Small";
                            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                            CommonSetting.TextSize = "Small";
                        }else if(progress <= 60 && progress > 40){
                            textSizeSettings = "Normal";
                            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                            CommonSetting.TextSize = "Normal";
                        }else if(progress <= 80 && progress > 60){
                            textSizeSettings = "Large";
                            webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                            CommonSetting.TextSize = "Large";
                        }else if(progress <= 100 && progress > 80){
                            textSizeSettings = "Largest";
                            webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                            CommonSetting.TextSize = "Largest";
                        }else{
                            textSizeSettings = "Normal";
                            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                            CommonSetting.TextSize = "Normal";
                        }
                    }
                });
                popup.show(v);
                break;
            case R.id.popPicList:
                popupWindow.dismiss();
                // Passes the whole model on, so the picture screen can read its Photos list.
                navTo(PictureListFragment.newInstance(mdata));
                break;
            case R.id.imgRight:
                showPersonPop(v);
                break;
        }
    }

    private String getTitle(){
        String title = mdata.getValue("Title").toString();
        if (title.length() > 30){
            title = title.substring(0,20);
        }
        return title;
    }
    /**
     * A brief longer than 30 characters is cut to its first 30. For example, a 45-character brief
     * shares as 30 characters.
     */
    private String getBrief(){
        String brief = mdata.getValue("Brief").toString();
        if (brief.length() > 30){
            brief = brief.substring(0,30);
        }
        return brief;
    }

    /**
     * Webpage-type share with title, brief, link and the icon file written by initView. The result
     * comes back to this fragment's onComplete, onError or onCancel.
     */
    private void wechatShare() {
        String path = FileUtils.SDPATH + "SYCJicon.png";
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(getTitle());
        sp.setUrl("http://sharesdk.cn");
        sp.setText(getBrief());
        sp.setImagePath(path);
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        wechat.share(sp);
    }

    /**
     * This platform gets only text (brief plus a link) and the icon image, with no title or share
     * type.
     */
    private void weiboShare(){
        String path = FileUtils.SDPATH + "SYCJicon.png";
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(getBrief() + "http://mob.com");
        sp.setImagePath(path);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        weibo.share(sp);
    }

    private void pyqShare(){
        String path = FileUtils.SDPATH + "SYCJicon.png";
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(getTitle());
        sp.setUrl("http://sharesdk.cn");
        sp.setText(getBrief());
        sp.setImagePath(path);
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        moments.share(sp);
    }

    /**
     * This platform takes the link through setTitleUrl instead of setUrl.
     */
    private void qqShare(){
        String path = FileUtils.SDPATH + "SYCJicon.png";
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(getTitle());
        sp.setTitleUrl("http://sharesdk.cn");
        sp.setText(getBrief());
        sp.setImagePath(path);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this); // 设置分享事件回调
        // 执行图文分享
        qq.share(sp);
    }

    /**
     * Share callbacks do not touch views themselves. They post codes 1, 2 or 3 so the toast is
     * shown from the handler.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message m = Message.obtain();
        m.what = 1;
        handler.sendMessage(m);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message m = Message.obtain();
        m.what = 2;
        handler.sendMessage(m);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message m = Message.obtain();
        m.what = 3;
        handler.sendMessage(m);
    }

    @Override
    public void setId(String id) {

    }

    /**
     * Exposes the current news model to the base fragment.
     */
    @Override
    public BaseDataModel getItem() {
        return mdata;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView exists only after the delayed initView, so resume or pause may come before
        // it is created.
        if(webView != null)
            webView.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause runs.
        if(webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources once the fragment is gone. After this the
        // field still refers to a destroyed view.
        if(webView != null)
            webView.destroy();
    }

    /**
     * Saves the model under the class name, the same key onCreate reads back after re-creation.
     */
    @Override
    protected Bundle saveBundleState() {
        Bundle b = new Bundle();
        b.putSerializable(getClass().getName(), mdata);
        return b;
    }

    @Override
    protected String saveBundleName() {
        return getClass().getName();
    }

    /**
     * 根据保存的设置调整webView字号
     */
    private void setWebViewTextSize(){
        // Maps the stored label to a WebView text size. A blank setting leaves the size as it is,
        // and an unknown label falls back to NORMAL.
        if (!StringUtils.isBlank(""+ CommonSetting.getSettings(getActivity(), "SettingsTextSize", false))) {
            String size = "" + CommonSetting.getSettings(getActivity(), "SettingsTextSize",false);
            if (size.equals("Smallest")) {
                webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
            } else if (size.equals("Small")) {
                webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
            } else if (size.equals("Normal")) {
                webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            } else if (size.equals("Large")) {
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
            } else if (size.equals("Largest")) {
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            } else {
                webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            }

        }
    }

    /**
     * 显示评论浮框
     */
    private void showFloatCommentPop() {
        // Logged-out users get a toast and the login page. Otherwise a floating comment box,
        // themed by the night-mode switch, posts the comment for this guid.
        if(Database.getUser() == null){
            ToastUtil.showToast(getActivity(),getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        }else {
            final CommentFloatPop commentFloatPop = new CommentFloatPop(getActivity(), CommonFunction.nightModel(getActivity()).getNightModeSwitch());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Guid", guid);
            commentFloatPop.setParams(params);
            commentFloatPop.setUrl("/News/remark.json");
            commentFloatPop.setActionCompeleteListener(new CommonFunctionUtils.ActionCompeleteListener() {
                @Override
                public void onResult(boolean isSuccessed) {
                    commentFloatPop.dissmiss();
                    getCommentsList();
                }
            });
            commentFloatPop.show(commentsText);
        }
    }

}
