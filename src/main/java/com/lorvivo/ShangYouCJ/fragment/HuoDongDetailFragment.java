/*
 * Shows one activity record as a detail page: title, post date, HTML body in a WebView, praise
 * count, the latest comments, a register/cancel toggle, four share buttons and a top-right menu
 * for collecting, sharing, comments, text size and pictures. The record arrives as a serializable
 * BaseDataModel in the arguments, and most of the page's fields read from it. The praise and
 * registration requests write their results back into it and call notifyChanged. onCreateView
 * fills only the header; a background thread then waits 300 ms and posts message 4, whose handler
 * runs initView and then initNewPraise. ShareSDK results arrive through the PlatformActionListener
 * methods and are relayed to the same handler as messages 1 to 3 for toasts, and leaving the page
 * broadcasts a list refresh unless the user ends up registered.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.lorvivo.ShangYouCJ.adapter.CommentActivityAdapter;
import com.lorvivo.ShangYouCJ.entity.NewsDetailRelateEntity;
import com.lorvivo.ShangYouCJ.interface_.OnScrollDirectionChangeListener;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.lorvivo.ShangYouCJ.view.CommentFloatPop;
import com.lorvivo.ShangYouCJ.view.SetTextPop;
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

public class HuoDongDetailFragment extends PopFragment implements View.OnClickListener, OnScrollDirectionChangeListener, PlatformActionListener {
    /**
     * The activity record; keys read here include Guid, Title, PostDate, Content, Remarkable,
     * Praised, PraiseCount, ActivityApplyed, Collected, Photos, PhotoCount and Brief.
     */
    private BaseDataModel mdata;
    @ViewInject(R.id.newsTitle)
    private TextView newsTitle;
    @ViewInject(R.id.newsPostTime)
    private TextView newsPostData;
    @ViewInject(R.id.newsPraiseCount)
    private TextView tvNewsPraiseCount;
    @ViewInject(R.id.tvBaoMing)
    private TextView tvBaoMing;
    /**
     * Registration state: seeded from ActivityApplyed in initView, replaced by each apply
     * response, and read by onDestroy to decide on the refresh broadcast.
     */
    private boolean baoMingSuccess = false;

    @ViewInject(R.id.webViewParentLL1)
    private LinearLayout webViewParentLL;
    private WebView webView;
    @ViewInject(R.id.activity_comments_ll)
    private LinearLayout llAllComments;

    @ViewInject(R.id.qqShare)
    private LinearLayout qqShare;
    @ViewInject(R.id.wxShare)
    private LinearLayout wxShare;
    @ViewInject(R.id.wbShare)
    private LinearLayout wbShare;
    @ViewInject(R.id.pyqShare)
    private LinearLayout pyqShare;
    /**
     * Stays false unless the record holds a non-blank Remarkable value, and decides in initView
     * whether comments can be read and posted.
     */
    private boolean isRemarkable = false;
    //查看所有评论
    @ViewInject(R.id.rlGengDuoPingLun)
    private RelativeLayout rlGengDuoPingLun;
    @ViewInject(R.id.tvDetailZuiXinPingLun)
    private TextView tvDetailZuiXinPingLun;
    /**
     * Rebuilt on each showCommentList call, so it holds only the last page fetched, at most three
     * entries as requested.
     */
    private List<BaseDataModel> commentList;
    private CommentActivityAdapter commentsAdapter;

    //右上角添加至个人收藏等信息
    private View parentView;
    private ImageView popMenuLeft;
    private CommonFunctionUtils utils;
    /**
     * String form of the record's Guid, set in onCreateView and sent as ClassId or Guid by the
     * comment list, praise and comment-post requests.
     */
    private String guid;
    /**
     * Created anew on each tap of the top-right image; the menu cases in onClick dismiss it, so
     * they rely on showPersonPop having run first.
     */
    private PopupWindow popupWindow;
    private TextView collection;
    /**
     * Text of the Collected value; only the exact string "true" counts as collected.
     */
    private String collectedStatus;
    @ViewInject(R.id.commentsText)
    private TextView commentsText;
    @ViewInject(R.id.sendComment)
    private Button sendComment;

    //评论列表
    @ViewInject(R.id.lvActivityComments)
    private ScrListView lvComments;
    //点赞
    private boolean isPraised = false;
    @ViewInject(R.id.child_send_comments_parised_iv)
    private ImageView ivPraised;
    @ViewInject(R.id.child_send_comments_parise)
    private CheckBox cbPraise;

    @ViewInject(R.id.scrollViewHuodong)
    private ScrollView scrollView;
    protected static final String ARGUMENT_KEY = "ClassId";

    //右上角图片
    private ImageView imageRight;

    /**
     * A null record leaves the fragment without arguments; otherwise the record is stored under
     * the class name, the same key onCreate and saveBundleState use.
     */
    public static HuoDongDetailFragment newInstance(BaseDataModel mdata) {
        HuoDongDetailFragment fragment = new HuoDongDetailFragment();
        if (mdata != null) {
            Bundle b = new Bundle();
            b.putSerializable(fragment.getClass().getName(), mdata);
            fragment.setArguments(b);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments win over saved state; the saved bundle is read only when no arguments were
        // set.
        Bundle b = getArguments();
        if (b != null)
            mdata = (BaseDataModel) getArguments().getSerializable(getClass().getName());
        else if (savedInstanceState != null)
            mdata = (BaseDataModel) savedInstanceState.getSerializable(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must follow inflation because the @ViewInject fields are looked up in
        // parentView; initTitle below already uses newsTitle and newsPostData.
        parentView = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_huo_dong_detail);
        x.view().inject(this, parentView);
        guid = mdata.getValue("Guid") + "";
        utils = new CommonFunctionUtils(getActivity());
        initTitle(parentView);
        // 延迟后通过handler初始化页面内容与点赞状态
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An interrupted sleep is only printed, and message 4 is still sent.
                handler.sendEmptyMessage(4);
            }
        }.start();
        return parentView;
    }

    /**
     * Called from message 4. Wires the click listeners, sets up comments by the Remarkable flag,
     * picks and configures the WebView, loads the HTML and sets the registration label.
     */
    private void initView() {
        // Writes the app icon to SYCJicon.png; the four share methods pass that file name under
        // FileUtils.SDPATH as the share image.
        FileUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tubiao), "SYCJicon.png");
        cbPraise.setVisibility(View.GONE);
        ivPraised.setVisibility(View.VISIBLE);

        ivPraised.setOnClickListener(this);
        wxShare.setOnClickListener(this);
        wbShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        pyqShare.setOnClickListener(this);
        tvBaoMing.setOnClickListener(this);
        // An empty Remarkable leaves isRemarkable false, which disables commenting.
        if (StringUtils.isBlank(mdata.getValue("Remarkable") + "")) {
        } else {
            isRemarkable = (boolean) mdata.getValue("Remarkable");
        }
        if (!isRemarkable) {
            llAllComments.setVisibility(View.GONE);
            commentsText.setHint("不可评论");
            sendComment.clearFocus();
            commentsText.setEnabled(false);
        } else {
            // The comment list, the more-comments row and comment sending are wired only in this
            // branch.
            llAllComments.setVisibility(View.VISIBLE);
            rlGengDuoPingLun.setOnClickListener(this);
            sendComment.setClickable(true);
            sendComment.setOnClickListener(this);
            commentsText.setOnClickListener(this);
            getCommentsList();
        }

        String htmlContent = mdata.getValue("Content") + "";
        // HTML with an autostarting embed gets a fresh WebView as tall as the screen, added to
        // webViewParentLL; any other content uses the WebView from the layout, shown with a
        // transparent background.
        if (htmlContent.contains("<embed") && htmlContent.contains("autostart=\"true\"")) {
            webView = new WebView(getActivity());
            webViewParentLL.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenHeight(getActivity())));

        } else {
            webView = (WebView) parentView.findViewById(R.id.webView);
            webView.setVisibility(View.VISIBLE);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadsImagesAutomatically(true);
        String cacheDir = getActivity().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDir);
        webSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy when one exists, even an expired one, and
        // goes to the network only otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        // Applied before the HTML loads so the saved text size is in effect for the first render.
        setWebViewTextSize();
        CommonFunction.loadWebviewImgFitScreen(getActivity(), webView, htmlContent);
        // Passing false lets the enclosing ScrollView keep intercepting, so vertical drags on the
        // WebView can still scroll the page; returning false leaves the touch for the WebView
        // itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // An empty ActivityApplyed leaves the label as the layout defined it and baoMingSuccess
        // false.
        if (!(mdata.getValue("ActivityApplyed") + "").equals("")) {
            baoMingSuccess = (boolean) mdata.getValue("ActivityApplyed");
            if (baoMingSuccess) {
                tvBaoMing.setText(getString(R.string.cancel_bao_ming));
            } else {
                tvBaoMing.setText(getString(R.string.bao_ming));
            }
        }
    }

    /**
     * Renders the praise count from the record, in red when the user has praised. Counts are
     * shortened in bands: 57 shows as "57", 250 as "99+", 2500 as 2500 / 1000 = "2k", and 25000 as
     * 25000 / 10000 = "2w".
     */
    private void initNewPraise() {
        String praised = mdata.getValue("Praised") + "";
        String count = mdata.getValue("PraiseCount") + "";

        // With no PraiseCount the text is left alone, and isPraised stays false, so the plain icon
        // is shown below.
        if (count.equals("")) {

        } else {
            int newPraiseCount = new Integer(count);
            if (praised.equals("")) {

            } else {
                boolean praisedByUser = (boolean) mdata.getValue("Praised");
                cbPraise.setChecked(praisedByUser);
                isPraised = praisedByUser;
                if (praisedByUser) {
                    if (newPraiseCount < 100) {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + newPraiseCount + "</font>"));
                    } else if (newPraiseCount < 1000 && newPraiseCount >= 100) {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + "99+" + "</font>"));
                    } else if (newPraiseCount < 10000 && newPraiseCount >= 1000) {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + newPraiseCount / 1000 + "k" + "</font>"));
                    } else {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font color=\"red\">" + newPraiseCount / 10000 + "w" + "</font>"));
                    }
                } else {
                    if (newPraiseCount < 100) {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font>" + newPraiseCount + "</font>"));
                    } else if (newPraiseCount < 1000 && newPraiseCount >= 100) {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font>" + "99+" + "</font>"));
                    } else if (newPraiseCount < 10000 && newPraiseCount >= 1000) {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font>" + newPraiseCount / 1000 + "k" + "</font>"));
                    } else {
                        tvNewsPraiseCount.setText(Html.fromHtml("<font>" + newPraiseCount / 10000 + "w" + "</font>"));
                    }
                }
            }
        }
        // Runs even when the count or Praised is empty, so the icon always matches isPraised.
        if (isPraised) {
            ivPraised.setImageResource(R.mipmap.likesel);
        } else {
            ivPraised.setImageResource(R.mipmap.like);
        }
    }

    @SuppressLint("SetTextI18n")
    private void initTitle(View v) {
        title.setText("活动");
        newsTitle.setText(mdata.getValue("Title").toString().trim());
        newsPostData.setText(mdata.getValue("PostDate").toString().trim());
        rightText.setVisibility(View.GONE);
        imageRight = (ImageView) v.findViewById(R.id.imgRight);
        imageRight.setImageResource(R.mipmap.tabbar_icon_add);
        imageRight.setVisibility(View.VISIBLE);
        imageRight.setOnClickListener(this);
    }


    /**
     * Builds the top-right menu and drops it below the tapped view. Its rows route back to
     * onClick, and the picture row is made visible only when the record has photos.
     */
    private void showPersonPop(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_person_info, null);
        collection = (TextView) contentView.findViewById(R.id.tv_collection);
        popMenuLeft = (ImageView) contentView.findViewById(R.id.popMenuLeft);
        RelativeLayout addColection = (RelativeLayout) contentView.findViewById(R.id.popAdd);
        RelativeLayout share = (RelativeLayout) contentView.findViewById(R.id.popShare);
        RelativeLayout mComment = (RelativeLayout) contentView.findViewById(R.id.popComment);
        RelativeLayout textFont = (RelativeLayout) contentView.findViewById(R.id.popTextFont);
        RelativeLayout picListLL = (RelativeLayout) contentView.findViewById(R.id.popPicList);

        addColection.setOnClickListener(this);
        share.setOnClickListener(this);
        mComment.setOnClickListener(this);
        textFont.setOnClickListener(this);
        // Passes the text and color for the current collected state; popAdd later asks utils to
        // toggle it over the network, using the same popMenuLeft and collection views.
        collectedStatus = mdata.getValue("Collected").toString();
        if (collectedStatus.equals("true")) {
            utils.setCollectedStatus(mdata, popMenuLeft, collection, getString(R.string.detail_yishoucang), R.color.red, true);
        } else {
            utils.setCollectedStatus(mdata, popMenuLeft, collection, getString(R.string.detail_tianjiashoucang), R.color.white, false);
        }
        // The picture list is shown only when Photos is not "[]", PhotoCount is not "0", the
        // Photos value is a non-empty list and its first entry has name values.
        if (mdata.getValue("Photos") + "" != null && !(mdata.getValue("Photos") + "").equals("[]") && !(mdata.getValue("PhotoCount") + "").equals("0")) {
            List<BaseDataModel> photosList = (List<BaseDataModel>) mdata.getValue("Photos");
            if (photosList != null && photosList.size() > 0 && photosList.get(0).getNameValues() != null && photosList.get(0).getNameValues().size() > 0) {
                picListLL.setVisibility(View.VISIBLE);
                picListLL.setOnClickListener(this);
            }
        }

        // Menu width is two fifths of the screen: a 1080 px wide screen gives 1080 * 2 / 5 = 432
        // px. The final true makes the popup focusable.
        popupWindow = new PopupWindow(contentView, ScreenUtil.getScreenWidth(getActivity()) * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PopTouch", "onTouch : ");
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.pop_black_background));
        popupWindow.showAsDropDown(view);
    }

    //加载评论列表
    private void getCommentsList() {
        // Fetches the first three comments for the record; a blank guid sends nothing. It is also
        // called after a comment is posted so the new one appears.
        Map<String, Object> para = new HashMap<>();
        if (StringUtils.isBlank(guid)) {
        } else {
            para.put("ClassId", guid);
            para.put("pageSize", 3);
            new AsyHttp(getActivity(), para, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    try {
                        showCommentList(json);
                        // The "more comments" row appears only when the server reports over three
                        // in total: totalNumber 4 shows it, 3 hides it. A JSON error after
                        // showCommentList leaves the row as it was.
                        if (json.getInt("totalNumber") > 3) {
                            rlGengDuoPingLun.setVisibility(View.VISIBLE);
                        } else {
                            rlGengDuoPingLun.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {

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
            }).execute("/Activity/listRemarks.json");
        }
    }

    //显示最新评论列表
    private void showCommentList(JSONObject jsonObject) throws JSONException {
        // The header shows totalNumber in red; a missing totalNumber throws before the list is
        // touched. A new list and adapter are made on each call, and the adapter is attached only
        // when "list" has entries.
        tvDetailZuiXinPingLun.setText(Html.fromHtml("最新评论" + "(" + "<font color=\"red\">" + jsonObject.getInt("totalNumber") + "</font>" + ")"));
        commentList = new ArrayList<>();
        commentsAdapter = new CommentActivityAdapter(getActivity(), commentList);
        lvComments.setPullRefreshEnable(false);
        lvComments.setPullLoadEnable(false);
        lvComments.setVerticalScrollBarEnabled(false);
        if (jsonObject.has("list") && !(jsonObject.getString("list") + "").equals("[]")) {
            JSONArray list = jsonObject.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                commentList.add(BaseDataModel.getModelByJson(NewsDetailRelateEntity.class, list.getJSONObject(i)));
            }
            lvComments.setAdapter(commentsAdapter);
        }
    }

    /**
     * Single click handler for the page buttons, the bottom bar and the popup rows, which all
     * register this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //查看全部评论列表
            case R.id.rlGengDuoPingLun:
                // Opens the full comment list through a broadcast, while popComment below opens
                // the same page through navTo.
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                        CommentDetailFragment.newInstance(guid, "/Activity/listRemarks.json"));
                break;
            case R.id.child_send_comments_parised_iv:
                praised();
                break;
            // Tapping the input or the send button opens the same floating comment editor; neither
            // is wired unless isRemarkable is true.
            case R.id.commentsText:
                showFloatCommentPop();
                break;
            case R.id.sendComment:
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
            case R.id.tvBaoMing:
                baoMingMethod();
                break;
            // Toggling collection goes through utils with the popup's icon and label, and then the
            // menu closes.
            case R.id.popAdd:
                utils.getCollectedStatusFromNetWork(mdata, popMenuLeft, collection, "/Activity/collection.json", R.color.white);
                popupWindow.dismiss();
                break;
            case R.id.popShare:
                popupWindow.dismiss();
                utils.share(v, mdata);
                break;
            case R.id.popComment:
                popupWindow.dismiss();
                navTo(CommentDetailFragment.newInstance(guid, "/Activity/listRemarks.json"));
                break;
            case R.id.popTextFont:
                popupWindow.dismiss();
                SetTextPop pop = new SetTextPop(getActivity());
                pop.setOnChangeListener(new SetTextPop.GetSeekBar() {
                    @Override
                    public void onChange(SeekBar seekBar, int progress) {
                        // Seek bar progress maps in bands of 20 to a WebView size and a saved
                        // name: 0 to 20 Smallest, 21 to 40 Small, 41 to 60 Normal, 61 to 80 Large,
                        // 81 to 100 Largest. For example, 55 gives NORMAL and "Normal", and values
                        // outside 0 to 100 fall back to Normal. The saved names are the ones
                        // setWebViewTextSize reads.
                        if (progress <= 20) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                            CommonSetting.setSettings(getActivity(), "SettingsTextSize", "Smallest", false);
                        } else if (progress <= 40 && progress > 20) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                            CommonSetting.setSettings(getActivity(), "SettingsTextSize", "Small", false);
                        } else if (progress <= 60 && progress > 40) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                            CommonSetting.setSettings(getActivity(), "SettingsTextSize", "Normal", false);
                        } else if (progress <= 80 && progress > 60) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                            CommonSetting.setSettings(getActivity(), "SettingsTextSize", "Large", false);
                        } else if (progress <= 100 && progress > 80) {
                            webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                            CommonSetting.setSettings(getActivity(), "SettingsTextSize", "Largest", false);
                        } else {
                            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                            CommonSetting.setSettings(getActivity(), "SettingsTextSize", "Normal", false);
                        }
                    }
                });
                pop.show(v);
                break;
            // This row is shown only when showPersonPop found photos; it passes the whole record
            // to the picture list.
            case R.id.popPicList:
                popupWindow.dismiss();
                navTo(PictureListFragment.newInstance(mdata));
                break;
            case R.id.imgRight:
                showPersonPop(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void setId(String id) {
    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    /**
     * Saves the record under the class-name key that onCreate reads back from savedInstanceState.
     */
    @Override
    protected Bundle saveBundleState() {
        Bundle b = new Bundle();
        b.putSerializable(getClass().getName(), mdata);
        return b;
    }

    /**
     * Same class-name string as the key used inside the saved bundle.
     */
    @Override
    protected String saveBundleName() {
        return getClass().getName();
    }

    @Override
    public void onScrollUp() {

    }

    @Override
    public void onScrollDown() {

    }


    /**
     * SHARE
     */
    private String getTitle() {
        // Titles over 30 characters are cut to their first 20: a 35-character title becomes 20
        // characters, while a 30-character title is kept whole.
        String title = mdata.getValue("Title").toString();
        if (title.length() > 30) {
            title = title.substring(0, 20);
        }
        return title;
    }

    private String getBrief() {
        // Briefs over 30 characters keep their first 30.
        String brief = mdata.getValue("Brief").toString();
        if (brief.length() > 30) {
            brief = brief.substring(0, 30);
        }
        return brief;
    }

    /**
     * Shares a webpage card with the shortened title and brief and the saved icon; this fragment
     * receives the platform result.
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
        wechat.setPlatformActionListener(this);
        wechat.share(sp);

    }

    /**
     * Weibo gets only text (the brief plus a fixed link) and the icon, with no title or share
     * type.
     */
    private void weiboShare() {
        String path = FileUtils.SDPATH + "SYCJicon.png";
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(getBrief() + "http://mob.com");
        sp.setImagePath(path);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
    }

    /**
     * Builds the same card as wechatShare but sends it to WeChat Moments.
     */
    private void pyqShare() {
        String path = FileUtils.SDPATH + "SYCJicon.png";
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(getTitle());
        sp.setUrl("http://sharesdk.cn");
        sp.setText(getBrief());
        sp.setImagePath(path);
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.setPlatformActionListener(this);
        moments.share(sp);
    }

    /**
     * QQ takes the link as a title URL rather than a page URL.
     */
    private void qqShare() {
        String path = FileUtils.SDPATH + "SYCJicon.png";
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(getTitle());
        sp.setTitleUrl("http://sharesdk.cn");
        sp.setText(getBrief());
        sp.setImagePath(path);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    /**
     * Created when the fragment is constructed, so it is tied to that thread's looper. Codes 1 to
     * 3 carry share results, and code 4 starts page setup.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showToash("分享成功");
                    break;
                case 2:
                    showToash("操作异常,分享取消");
                    break;
                case 3:
                    showToash("分享取消");
                    break;
                case 4:
                    // initView comes first because it hides the checkbox and shows the praise
                    // image whose icon initNewPraise then sets. A page already left skips both.
                    if (isAdded()) {
                        initView();
                        initNewPraise();
                    }
                    break;
            }
        }

    };

    /**
     * Each ShareSDK result callback only posts a code to the handler, so the toast is shown on the
     * handler's thread.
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

    /**
     * Toggles registration, with the server's ActivityApplyed answer setting the label, the record
     * and the toast. A record without a Guid does nothing, and a user without a UserName is sent
     * to login instead.
     */
    private void baoMingMethod() {
        if (mdata == null || StringUtils.isEmpty(mdata.getValue("Guid") + "")) {
            return;
        }

        if (Database.getUser() == null || StringUtils.isEmpty(Database.getUser().getValue("UserName") + "")) {
            showToash(getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            return;
        }
        // The dialog is dismissed in both the success and the error callbacks; on an error nothing
        // else changes.
        showWaitDialog("正在报名...", false, null);
        Map<String, Object> params = new HashMap<>();
        params.put("Guid", mdata.getValue("Guid") + "");
        new AsyHttp(null, params, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                dismissDialog();
                try {
                    // The response's ActivityApplyed decides the state, so the same button both
                    // registers and cancels. A missing key is printed and leaves the label
                    // unchanged.
                    baoMingSuccess = json.getBoolean("ActivityApplyed");
                    if (baoMingSuccess) {
                        tvBaoMing.setText(getString(R.string.cancel_bao_ming));
                        mdata.setValue("ActivityApplyed", true);
                        mdata.notifyChanged();
                        ToastUtil.showToast(getActivity(), getString(R.string.bao_ming_success));
                    } else {
                        tvBaoMing.setText(getString(R.string.bao_ming));
                        mdata.setValue("ActivityApplyed", false);
                        mdata.notifyChanged();
                        ToastUtil.showToast(getActivity(), getString(R.string.cancel_bao_ming_success));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                dismissDialog();
                return false;
            }

            @Override
            public void onAsyHttpProgress(int percent) {
            }
        }).execute("/Activity/activityApply.json");
    }

    /**
     * Applies the text size saved by the font menu. A blank setting leaves the WebView's default,
     * and an unknown name means NORMAL.
     */
    private void setWebViewTextSize() {
        if (!StringUtils.isBlank(CommonSetting.getSettings(getActivity(), "SettingsTextSize", false) + "")) {
            String size = CommonSetting.getSettings(getActivity(), "SettingsTextSize", false) + "";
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
     * Sends a praise toggle for the record. Without a logged-in user it unchecks the checkbox and
     * goes to login.
     */
    public void praised() {
        Map<String, Object> para = new HashMap<>();
        if (StringUtils.isBlank(guid)) {
        } else {
            para.put("Guid", guid);
            if (Database.getUser() == null) {
                cbPraise.setChecked(false);
                showToash(getString(R.string.do_after_login));
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
            } else {
                new AsyHttp(null, para, new AsyHttp.IPostCallback() {
                    @Override
                    public void onAsyHttpSuccess(JSONObject json) {
                        // The old count is the model's, since the visible text may be shortened
                        // ("99+", "2k").
                        int oldCount = 0;
                        if (!(mdata.getValue("PraiseCount") + "").equals("")) {
                            oldCount = Integer.parseInt(mdata.getValue("PraiseCount") + "");
                        }
                        try {
                            int newCount;
                            // Nothing changes unless the response holds PraiseCount. When now
                            // praised, the server count is used and shown up to "99+", so 150
                            // shows "99+". When unpraised, the record's old count minus one is
                            // used, so 5 becomes 4, and the text never goes below "0".
                            if (json.has("PraiseCount")) {
                                if (json.getBoolean("Praised")) {
                                    newCount = json.getInt("PraiseCount");
                                    if (newCount < 100) {
                                        tvNewsPraiseCount.setText(newCount + "");
                                    } else {
                                        tvNewsPraiseCount.setText("99+");
                                    }
                                    tvNewsPraiseCount.setTextColor(getResources().getColor(R.color.red_weibo));
                                    ivPraised.setImageResource(R.mipmap.likesel);
                                    mdata.setValue("Praised", true);
                                    mdata.setValue("PraiseCount", newCount);
                                } else {
                                    newCount = oldCount - 1;
                                    if (newCount >= 0) {
                                        tvNewsPraiseCount.setText(newCount + "");
                                    } else {
                                        tvNewsPraiseCount.setText("0");
                                    }
                                    tvNewsPraiseCount.setTextColor(getResources().getColor(R.color.gray_text));
                                    ivPraised.setImageResource(R.mipmap.like);
                                    mdata.setValue("Praised", false);
                                    mdata.setValue("PraiseCount", newCount);
                                }
                                mdata.notifyChanged();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject json) {
                        return null;
                    }

                    @Override
                    public void onAsyHttpProgress(int percent) {
                    }
                }).execute("/Activity/praise.json");
            }

        }
    }

    /**
     * Requires a logged-in user. The editor posts with the record's Guid; on its result it closes
     * and the first three comments reload.
     */
    private void showFloatCommentPop() {
        if (Database.getUser() == null) {
            ToastUtil.showToast(getActivity(), getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        } else {
            final CommentFloatPop commentFloatPop = new CommentFloatPop(getActivity(), CommonFunction.nightModel(getActivity()).getNightModeSwitch());
            Map<String, Object> params = new HashMap<>();
            params.put("Guid", guid);
            commentFloatPop.setParams(params);
            commentFloatPop.setUrl("/Activity/remark.json");
            commentFloatPop.setActionCompeleteListener(new CommonFunctionUtils.ActionCompeleteListener() {
                @Override
                public void onResult(boolean isSuccessed) {
                    ToastUtil.showToast(getActivity(), "评论成功");
                    commentFloatPop.dissmiss();
                    getCommentsList();
                }
            });
            commentFloatPop.show(commentsText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A list refresh is broadcast on leaving only when baoMingSuccess is false, for example
        // after cancelling a registration or never registering.
        if (!baoMingSuccess) {
            BroadcastCenter.publish(BroadcastCenter.TITLE.REFRESHLIST, null);
        }
    }
}
