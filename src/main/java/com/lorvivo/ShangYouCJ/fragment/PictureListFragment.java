/*
 * Shows a news item's photos as a swipeable gallery, with each photo's caption, a page counter,
 * praise and comment controls, and a menu for collecting, sharing and opening comments. The item
 * arrives as a serialized BaseDataModel and is read by key throughout. The FromBaoLiao flag picks
 * one of two layouts and, from then on, whether the captions, the menu, praise and the comment bar
 * are wired up or left out. onCreateView runs the setup in order: inject views, then initTitle,
 * then initView, which saves the share icon and fills the pager. Share results come back through
 * the PlatformActionListener callbacks and are shown through a Handler.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.adapter.PictureListPagerAdapter;
import com.lorvivo.ShangYouCJ.entity.PhotosEntity;
import com.lorvivo.ShangYouCJ.interface_.GetClickListener;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.lorvivo.ShangYouCJ.view.CommentFloatPop;
import com.lorvivo.ShangYouCJ.view.HackyViewPager;
import com.lorvivo.ShangYouCJ.view.ShowSharePop;
import com.jointem.plugin.photo.util.FileUtils;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PopFragment;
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements View.OnClickListener for every clickable control, including the popup rows built
 * later in showPop, and PlatformActionListener for ShareSDK share results.
 */
public class PictureListFragment extends PopFragment implements View.OnClickListener, PlatformActionListener {

    /**
     * 浮动控制器
     */
    @ViewInject(R.id.pic_list_view_pager_fl)
    private TextView visibleController;
    /**
     * Raw screen Y of the last touch during a caption drag; -1 means no drag is in progress.
     */
    private int mLastY = -1;
    /**
     * Counts every touch event on the caption ScrollView, not just gestures, so only the very
     * first event can record startBottom.
     */
    private int touchCount = 0;
    /**
     * Bottom edge of the caption area before any drag; it is the upper limit on how far the
     * caption can be dragged up. It stays -1 until the first touch event.
     */
    private int startBottom = -1;
    @ViewInject(R.id.news_pic_list_page_tv)
    private TextView tvPage;
    @ViewInject(R.id.news_pic_list_content_tv)
    private TextView tvContent;
    @ViewInject(R.id.news_pic_list_title_tv)
    private TextView tvTitle;
    @ViewInject(R.id.pic_list_view_pager)
    private HackyViewPager viewPager;
    @ViewInject(R.id.newsPraiseCount)
    private TextView tvPraiseCount;
    @ViewInject(R.id.child_send_comments_parise)
    private ImageView ivPraise;
    /**
     * Created only when at least one usable photo URL exists, so it stays null for items without
     * photos.
     */
    private PictureListPagerAdapter adapter;
    @ViewInject(R.id.news_pic_lsit_sv)
    private ScrollView scrollView;
    @ViewInject(R.id.child_send_comments_parent_ll)
    private LinearLayout llCommentParents;
    /**
     * True while the caption, the comment bar and parentLL are showing; toggle() flips it.
     */
    private boolean mVisible = true;
    /**
     * The item being shown, restored in onCreate from the arguments or from saved state under the
     * class-name key.
     */
    private BaseDataModel mdata;
    /**
     * Null until the menu is first opened with showPop; the popAdd, popShare, popComment and
     * popTextFont cases in onClick dismiss it, and those views exist only inside this popup.
     */
    private PopupWindow popupWindow;
    /**
     * tvCollected and ivCollected point into the most recently inflated popup and are rebound each
     * time showPop runs.
     */
    private TextView tvCollected;
    private ImageView ivCollected;
    /**
     * Set in onCreateView from the FromBaoLiao value; when true, onClick ignores every click and
     * the pager's page counter goes into the title bar.
     */
    private boolean isFromBaoLiao = false;
    /**
     * Defaults to true and is changed only when the Remarkable value is a real Boolean, so a
     * missing or string value leaves commenting enabled.
     */
    private boolean isRemarkable = true;
    @ViewInject(R.id.commentsText)
    private TextView etComments;
    @ViewInject(R.id.sendComment)
    private TextView btnSendComments;
    private String[] photoUrl;
    private CommonFunctionUtils utils;
    private CommonFunctionUtils commonFunctionUtils;
    /**
     * Copied from the Praised value, and only when that value is a Boolean.
     */
    private boolean isPraised = false;

    /**
     * Stores the model under this class's name, the same key onCreate and saveBundleState use. A
     * null model leaves the arguments unset.
     */
    public static PictureListFragment newInstance(BaseDataModel mdata) {
        PictureListFragment fragment = new PictureListFragment();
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

        Bundle b = getArguments();
        // Arguments take priority over saved state, so saved state is only read when the fragment
        // was created without arguments.
        if (b != null) {
            mdata = (BaseDataModel) getArguments().getSerializable(
                    getClass().getName());
        } else if (savedInstanceState != null) {
            mdata = (BaseDataModel) savedInstanceState.getSerializable(getClass().getName());
        }
    }

    /**
     * The model must already be set by onCreate, because the first read of mdata here would throw
     * on null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        commonFunctionUtils = new CommonFunctionUtils(getActivity());
        //判断是否是从爆料进来的
        View view;
        // Concatenating with an empty string turns a missing value into the text "null", so only a
        // value that prints as exactly "true" picks the alternate layout.
        if (("" + mdata.getValue("FromBaoLiao")).equals("true")) {
            isFromBaoLiao = true;
            view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_picture_list_for_bao_liao);
            x.view().inject(this, view);
        } else {
            isFromBaoLiao = false;
            view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_picture_list);
            x.view().inject(this, view);
        }
        // Runs after inject, because initTitle and initView use the injected views.
        utils = new CommonFunctionUtils(getActivity());
        initTitle(view);
        initView();
        return view;
    }

    /**
     * Sets up the title bar and comment controls. title, rightText and rightButton come from the
     * PopFragment superclass.
     */
    private void initTitle(View v) {

        // A non-Boolean Remarkable value is ignored and isRemarkable keeps its default of true.
        if (mdata.getValue("Remarkable") instanceof Boolean) {
            isRemarkable = (boolean) mdata.getValue("Remarkable");
        }

        // In the alternate layout the right-side buttons are hidden and no click listeners are
        // attached, which matches onClick ignoring everything in that mode.
        if (!isFromBaoLiao) {
            if (!isRemarkable) {
                etComments.setClickable(false);
                etComments.setEnabled(false);
                etComments.setHint("不可评论");
            }
            title.setText("热闻");
            rightText.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setFocusable(true);
            rightButton.setFocusableInTouchMode(true);
            rightButton.setImageResource(R.mipmap.tabbar_icon_add);
            rightButton.setOnClickListener(this);
            etComments.setOnClickListener(this);
            btnSendComments.setOnClickListener(this);
            v.findViewById(R.id.rlGengDuoPingLun).setOnClickListener(this);
        } else {
            rightText.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the bundled icon before the pager is filled. The share methods point their image path
     * at this same file name under FileUtils.SDPATH.
     */
    private void initView() {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.tubiao);
        FileUtils.saveBitmap(b, "SYCJicon.png");
        initOtherData();
        initPictureData();
    }

    @SuppressLint("SetTextI18n")
    private void initOtherData() {
        if (!isFromBaoLiao) {
            ivPraise.setOnClickListener(this);
            if (!("" + mdata.getValue("PraiseCount")).equals("0")) {
                tvPraiseCount.setBackgroundColor(getResources().getColor(R.color.transparent));
                tvPraiseCount.setTextColor(getResources().getColor(R.color.gray_text));
                tvPraiseCount.setTextSize(10);
                tvPraiseCount.setText(mdata.getValue("PraiseCount") + "");
            }
            if (isRemarkable) {
                etComments.setOnClickListener(this);
                btnSendComments.setTextColor(getResources().getColor(R.color.gray_text));
            }
        }

        // Runs in both layouts, so the praise icon reflects Praised whenever that value is a
        // Boolean.
        if (mdata.getValue("Praised") instanceof Boolean) {
            isPraised = (boolean) mdata.getValue("Praised");
            if (isPraised) {
                ivPraise.setImageResource(R.mipmap.likesel);
            } else {
                ivPraise.setImageResource(R.mipmap.like);
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private void initPictureData() {
        // An empty list prints as "[]", which has length 2, so both this check and the length
        // check below turn empty lists away before the cast.
        if (mdata.getValue("Photos") != null && !mdata.getValue("Photos").toString().equals("[]")) {
            if (mdata.getValue("Photos") != null && mdata.getValue("Photos").toString().length() > 2) {
                if (mdata.getValue("Photos") != null) {
                    List<BaseDataModel> photosList = (List<BaseDataModel>) mdata.getValue("Photos");
                    if (photosList == null || photosList.size() == 0) {
                        return;
                    }
                    if (!(photosList.size() == 0)) {
                        List<PhotosEntity> list = new ArrayList<PhotosEntity>();
                        // Every photo gets an entity, even one with no URL, so list keeps one
                        // entry per photo.
                        for (BaseDataModel b : photosList) {
                            PhotosEntity entity = new PhotosEntity();
                            entity.setPhotoUrl(b.getValue("PhotoUrl") + "");
                            entity.setTitle(b.getValue("Title") + "");
                            entity.setBrief(b.getValue("Brief") + "");
                            list.add(entity);
                        }
                        if (list != null && list.size() != 0) {
                            List<String> imageList = new ArrayList<String>();
                            for (PhotosEntity e : list) {
                                // Photos with a null or empty URL are skipped here but stay in
                                // list. Pager positions then line up with list indexes only when
                                // every photo has a URL.
                                if (e.getPhotoUrl() == null || e.getPhotoUrl().equals("")) {
                                    continue;
                                }
                                // A path starting with "/" is made absolute by adding AsyHttp.Host
                                // in front, so "/img/a.jpg" becomes AsyHttp.Host + "/img/a.jpg";
                                // any other value is used as it is.
                                if (e.getPhotoUrl().startsWith("/")) {
                                    imageList.add(AsyHttp.Host + e.getPhotoUrl());
                                } else {
                                    imageList.add(e.getPhotoUrl());
                                }
                            }
                            if (imageList.size() != 0) {
                                adapter = new PictureListPagerAdapter((AppCompatActivity) getActivity(),
                                        imageList);
                                viewPager.setAdapter(adapter);
                                // In the normal layout, a tap on a photo or on the floating
                                // controller toggles the overlays, and the first photo's caption
                                // is shown right away because onPageSelected does not fire for the
                                // first page.
                                if (!isFromBaoLiao) {
                                    adapter.setGetClickListener(new GetClickListener() {
                                        @Override
                                        public void clickListner(int postion) {
                                            toggle();
                                        }
                                    });

                                    if (!StringUtils.isBlank(list.get(0).getTitle())) {
                                        tvTitle.setText("" + list.get(0).getTitle());
                                    }
                                    if (!StringUtils.isBlank(list.get(0).getBrief())) {
                                        tvContent.setText("" + list.get(0).getBrief());
                                    }
                                    // For example, 5 pages shows "1/ 5"; later pages use
                                    // onPageSelected's format without the space.
                                    tvPage.setText("1/ " + adapter.getCount());
                                    visibleController.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            toggle();
                                        }
                                    });
                                    setScrollViewScrollEvent();
                                } else {
                                    // In the alternate layout, BpPosition chooses the starting
                                    // page and the title shows it 1-based, so position 2 of 4
                                    // shows "3/4".
                                    if (!("" + mdata.getValue("BpPosition")).equals("")) {
                                        viewPager.setCurrentItem(Integer.parseInt("" + mdata.getValue("BpPosition")));
                                        title.setText(viewPager.getCurrentItem() + 1 + "/" + adapter.getCount());
                                    } else {
                                        title.setText("1/" + adapter.getCount());
                                    }
                                }

                                // Registered after the starting page is set, so a jump to
                                // BpPosition does not reach this listener.
                                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position,
                                                               float positionOffset, int positionOffsetPixels) {
                                    }

                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void onPageSelected(int position) {
                                        // Reads captions from list by pager position; the counter
                                        // is position + 1 over the page count, so position 0 of 3
                                        // shows "1/3".
                                        if (!isFromBaoLiao) {
                                            if (!StringUtils.isBlank(list.get(position).getTitle())) {
                                                tvTitle.setText(list.get(position).getTitle() + "");
                                            }

                                            if (!StringUtils.isBlank(list.get(position).getBrief())) {
                                                tvContent.setText(list.get(position).getBrief() + "");
                                            }

                                            tvPage.setText(position + 1 + "/" + adapter.getCount());
                                        } else {
                                            title.setText(position + 1 + "/" + adapter.getCount());
                                        }
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {

                                    }
                                });
                            }
                        }
                    }
                }
            }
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
     * Every click in the alternate layout is ignored. Otherwise the view id picks the action,
     * covering the comment bar, the praise icon, the menu button and the popup rows.
     */
    @Override
    public void onClick(View v) {
        if (!isFromBaoLiao) {
            switch (v.getId()) {
                case R.id.rlGengDuoPingLun:
                    //更多
                    if (!StringUtils.isBlank("" + mdata.getValue("Guid"))) {
                        if (!StringUtils.isBlank("" + mdata.getValue("ClassName"))) {
                            // The ClassName value picks the comment-list endpoint; any other class
                            // name publishes nothing.
                            if (("" + mdata.getValue("ClassName")).equals("com.servnce.framework.cesplat.news.model.NewsInfo")) {
                                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                        CommentDetailFragment.newInstance(mdata.getValue("Guid") + "", "/News/listNewsRemarks.json"));
                            } else if (("" + mdata.getValue("ClassName")).equals("com.shangbao.caijing.model.Activity")) {
                                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, CommentDetailFragment.newInstance(mdata.getValue("Guid") + "", "/Activity/listRemarks.json"));
                            }
                        }
                    }
                    break;
                case R.id.child_send_comments_parise:
                    // CommonFunctionUtils does the praise request and updates the icon and count
                    // views it is given.
                    utils.praisedForImageView(mdata, ivPraise, tvPraiseCount, "/News/praise.json");
                    break;

                case R.id.commentsText:
                    //调用公共入口，显示浮动弹窗
                    showFloatCommentPop();
                    break;
                case R.id.sendComment:
                    // When no user is logged in, a message is shown and navigation to the login
                    // page is published; nothing else happens on this click.
                    if (Database.getUser() == null) {
                        showToash(getString(R.string.do_after_login));
                        BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                    }
                    break;
                // Dismisses the menu first, then asks CommonFunctionUtils to update the collected
                // state on the network and in the popup's icon and label, using white as the color
                // it is given.
                case R.id.popAdd:
                    popupWindow.dismiss();
                    utils.getCollectedStatusFromNetWork(mdata, ivCollected, tvCollected, "/News/collection.json", R.color.white);
                    break;
                // The share popup is anchored to the clicked row, and its flag string picks the
                // share method: "wx", "wb", "qq" or "pyq".
                case R.id.popShare:
                    popupWindow.dismiss();
                    ShowSharePop pop = new ShowSharePop(getActivity());
                    pop.show(v);
                    pop.setOnClickShare(new ShowSharePop.OnClickShare() {
                        @Override
                        public void onClick(String flag) {
                            switch (flag) {
                                case "wx":
                                    wechatShare();
                                    break;

                                case "wb":
                                    weiboShare();
                                    break;
                                case "qq":
                                    qqShare();
                                    break;
                                case "pyq":
                                    pyqShare();
                                    break;
                            }
                        }
                    });

                    break;
                case R.id.popComment:
                    popupWindow.dismiss();

                    // Unlike the "more comments" row, a blank ClassName here falls back to the
                    // news comment endpoint.
                    if (!StringUtils.isBlank(mdata.getValue("Guid") + "")) {
                        String guid = mdata.getValue("Guid") + "";
                        if (!StringUtils.isBlank("" + mdata.getValue("ClassName"))) {
                            String className = ("" + mdata.getValue("ClassName"));
                            if (className.equals("com.servnce.framework.cesplat.news.model.NewsInfo")) {
                                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                        CommentDetailFragment.newInstance(guid, "/News/listNewsRemarks.json"));
                            } else if (className.equals("com.shangbao.caijing.model.Activity")) {
                                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, CommentDetailFragment.newInstance(guid, "/Activity/listRemarks.json"));
                            }
                        } else {
                            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE,
                                    CommentDetailFragment.newInstance(guid, "/News/listNewsRemarks.json"));

                        }
                    }
                    break;
                case R.id.popTextFont:
                    popupWindow.dismiss();
                    ToastUtil.showToast(getActivity(), "字号大小");
                    break;
                // imgRight is the id assigned to rightButton's clicks; it opens the menu anchored
                // to that button.
                case R.id.imgRight:
                    showPop(v);
                    break;
            }
        }
    }

    private String getTitle() {
        String title = mdata.getValue("Title").toString();
        if (title.length() > 30) {
            title = title.substring(0, 20);
        }
        return title;
    }


    /**
     * A brief longer than 30 characters is cut to its first 30, so 45 characters become 30.
     */
    private String getBrief() {
        String brief = mdata.getValue("Brief").toString();
        if (brief.length() > 30) {
            brief = brief.substring(0, 30);
        }
        return brief;
    }

    /**
     * Shares as a web page card whose title and text come from getTitle and getBrief. The image
     * path is the icon file written in initView.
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
        // Registering this fragment sends the result to onComplete, onError or onCancel.
        wechat.setPlatformActionListener(this);
        wechat.share(sp);
    }

    /**
     * The share has no title: the brief and a link are joined into one text.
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
     * Builds the same web-page card as wechatShare, sent to the WechatMoments platform instead.
     */
    private void pyqShare() {
        String path = FileUtils.SDPATH + "SYCJicon.png";
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(getTitle());
        sp.setUrl("http://sharesdk.cn");
        sp.setText(getBrief());
        sp.setImagePath(path);
        Platform pyq = ShareSDK.getPlatform(WechatMoments.NAME);
        pyq.setPlatformActionListener(this);
        pyq.share(sp);
    }

    /**
     * QQ takes its link through setTitleUrl rather than setUrl.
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
     * Message codes shared with handler: 1 success, 2 error, 3 cancel.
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
     * Created as a field initializer, so it runs handleMessage on the thread that built the
     * fragment, rather than on whatever thread ShareSDK uses for the callbacks.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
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
            }
        }
    };

    /**
     * Only reached in the normal layout, through the photo tap listener and the floating
     * controller.
     */
    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Starts slide-out animations on the caption, the comment bar and parentLL, which comes from
     * PopFragment. The views become GONE only when the animations end, so they stay visible while
     * sliding out.
     */
    private void hide() {
        Animation bottomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.picture_list_bottom_out);
        Animation topOut = AnimationUtils.loadAnimation(getActivity(), R.anim.picture_list_top_out);
        scrollView.startAnimation(bottomOut);
        llCommentParents.startAnimation(bottomOut);
        parentLL.startAnimation(topOut);
        // The caption and the comment bar share one bottomOut animation, so this single listener
        // hides both.
        bottomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollView.setVisibility(View.GONE);
                llCommentParents.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parentLL.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Set as soon as the animations start, so a second tap during the slide-out already calls
        // show().
        mVisible = false;
    }

    @SuppressLint("InlinedApi")
    private void show() {
        scrollView.setVisibility(View.VISIBLE);
        llCommentParents.setVisibility(View.VISIBLE);
        parentLL.setVisibility(View.VISIBLE);
        Animation bottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.picture_list_bottom_in);
        Animation topIn = AnimationUtils.loadAnimation(getActivity(), R.anim.picture_list_top_in);
        scrollView.startAnimation(bottomIn);
        llCommentParents.startAnimation(bottomIn);
        parentLL.startAnimation(topIn);
        mVisible = true;
    }

    /**
     * 内容较高时允许上下拖动文字区域
     */
    private void setScrollViewScrollEvent() {
        if (CommonFunction.getViewHeight(scrollView) > CommonFunction.dp2px(getActivity(), 130)) {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // This runs for every event, so startBottom is captured only if the fragment's
                    // first touch event is an ACTION_DOWN.
                    touchCount++;
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (touchCount == 1) {
                                startBottom = v.getBottom();
                            }
                            mLastY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moves the view by the finger's vertical movement since the last
                            // event; with mLastY 500 and raw Y 460, dy is -40 and the view shifts
                            // up 40px.
                            int dy = (int) event.getRawY() - mLastY;
                            int top = v.getTop() + dy;
                            int bottom = v.getBottom() + dy;
                            // The view keeps its height while being clamped: its top never goes
                            // above the parent's top edge.
                            if (top < 0) {
                                top = 0;
                                bottom = top + v.getHeight();
                            }

                            // The bottom may not rise above its starting position and may not drop
                            // past startBottom*2 minus twice the comment bar height; with
                            // startBottom 1000 and a 50px bar, the lowest bottom allowed is 1900.
                            if (bottom < startBottom) {
                                bottom = startBottom;
                                top = bottom - v.getHeight();
                            } else if (bottom > startBottom * 2 - CommonFunction.getViewHeight(llCommentParents) * 2) {
                                bottom = startBottom * 2 - CommonFunction.getViewHeight(llCommentParents) * 2;
                                top = bottom - v.getHeight();
                            }
                            // Moves the view with layout() directly, so the new position lasts
                            // only until the parent lays out its children again.
                            v.layout(v.getLeft(), top, v.getRight(), bottom);
                            mLastY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            mLastY = -1;
                            break;
                    }

                    // Returning false lets the ScrollView still handle the event, so its own
                    // content keeps scrolling while it is dragged.
                    return false;
                }
            });

        }
    }


    /**
     * Each call inflates a fresh menu, rebinds ivCollected and tvCollected, and replaces
     * popupWindow, so onClick always dismisses the latest one.
     */
    private void showPop(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_person_info, null);
        RelativeLayout addColection = (RelativeLayout) contentView.findViewById(R.id.popAdd);
        RelativeLayout share = (RelativeLayout) contentView.findViewById(R.id.popShare);
        RelativeLayout mComment = (RelativeLayout) contentView.findViewById(R.id.popComment);
        RelativeLayout textFont = (RelativeLayout) contentView.findViewById(R.id.popTextFont);
        //目前屏蔽字号大小
        textFont.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);
        ivCollected = (ImageView) contentView.findViewById(R.id.popMenuLeft);
        tvCollected = (TextView) contentView.findViewById(R.id.tv_collection);
        addColection.setOnClickListener(this);
        share.setOnClickListener(this);
        mComment.setOnClickListener(this);
        textFont.setOnClickListener(this);
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView, ScreenUtil.getScreenWidth(getActivity()) * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false keeps the touch flowing to the popup, which keeps an outside tap able to
        // dismiss it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        //收藏状态
        if (mdata.getValue("Collected") instanceof Boolean) {
            // The collected label and color are set only when Collected is a Boolean; otherwise
            // the rows keep their layout defaults.
            boolean collected = (boolean) mdata.getValue("Collected");
            if (collected) {
                utils.setCollectedStatus(mdata, ivCollected, tvCollected, getString(R.string.detail_yishoucang),
                        R.color.red, true);
            } else {
                utils.setCollectedStatus(mdata, ivCollected, tvCollected, getString(R.string.detail_tianjiashoucang),
                        R.color.white, false);
            }
        }
        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_search_bg));
        // 显示PopupWindow
        popupWindow.showAsDropDown(view);
    }

    /**
     * 打开输入框调用
     */
    private void showFloatCommentPop() {

        // Without a logged-in user, shows the login message and publishes navigation to the login
        // page instead of opening the input.
        if (Database.getUser() == null) {
            ToastUtil.showToast(getActivity(), getString(R.string.do_after_login));
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
        } else {
            // The pop's night-mode setting is taken from CommonFunction for the current activity.
            final CommentFloatPop commentFloatPop = new CommentFloatPop(getActivity(), (CommonFunction.nightModel(getActivity()).getNightModeSwitch()));
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Guid", mdata.getValue("Guid") + "");
            // Sends the item's Guid and the comment bar's current trimmed text as parameters, with
            // the remark endpoint set as the URL.
            params.put("Brief", etComments.getText().toString().trim());
            commentFloatPop.setParams(params);
            // 配置后续操作的地址，调用的就是这个地址
            commentFloatPop.setUrl("/News/remark.json");
            commentFloatPop.show(etComments);
            // The listener shows the success message and dismisses the pop whatever value it gets.
            commentFloatPop.setActionCompeleteListener(new CommonFunctionUtils.ActionCompeleteListener() {

                @Override
                public void onResult(boolean isSuccessed) {
                    ToastUtil.showToast(getActivity(), "评论成功");
                    commentFloatPop.dissmiss();
                }
            });
        }
    }


    /**
     * Saves the model under the class-name key that onCreate reads back when no arguments are
     * present.
     */
    @Override
    protected Bundle saveBundleState() {
        Bundle b = new Bundle();
        b.putSerializable(getClass().getName(), mdata);

        return b;
    }

    /**
     * Returns the same class-name key used for the arguments and the saved bundle.
     */
    @Override
    protected String saveBundleName() {
        return getClass().getName();
    }
}
