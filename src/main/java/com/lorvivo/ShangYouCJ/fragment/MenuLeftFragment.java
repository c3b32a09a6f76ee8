/*
 * Draws the side drawer, showing an unread-message badge and, when someone is logged in, the
 * user's name and avatar. Both are rebuilt from local data on every onResume. Taps on the entries
 * are turned into broadcasts: NAVIGATETOPAGE carries the page to open, and CLOSEDRAWER is sent
 * when no page was chosen. Entries that need an account open LoginFragment instead while no user
 * is stored. Switching accounts sends a logout request, clears the stored user and redraws the
 * drawer at once.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.XiaoXiEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.lorvivo.ShangYouCJ.utils.DbHelper;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.Data.Database;
import com.fenrivia.yhlib.Fragment.PageFragment;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.View.RoundImageView;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MenuLeftFragment extends PageFragment {
    @ViewInject(R.id.xiaoXiUnRead)
    private TextView xiaoXiUnRead;
    /**
     * Replaced on each initView with the messages read through DbHelper, and used only for
     * counting the unread ones.
     */
    private List<XiaoXiEntity> mdata = new ArrayList<>();
    private DbHelper dbHelper;

    @ViewInject(R.id.user_header_and_name_rl)
    private LinearLayout userHeaderLL;
    @ViewInject(R.id.tv_userName)
    private TextView tv_userName;
    @ViewInject(R.id.btn_qiehuanzhanghao)
    private TextView btn_qiehuanzhanghao;
    @ViewInject(R.id.btn_go_login_or_register)
    private TextView tvToLogin;
    @ViewInject(R.id.iv_touxiang)
    private RoundImageView iv_touxiang;



    public static MenuLeftFragment newInstance() {
        MenuLeftFragment fragment = new MenuLeftFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_menu_left, container, false);
        x.view().inject(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on each resume lets the badge and the header pick up changes made on other
        // pages, such as a login or messages that were read.
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        dbHelper = DbHelper.getInstance(getActivity());
        mdata = dbHelper.search(XiaoXiEntity.class);
        // For example, five stored messages with two of them read give a badge of "3". An empty or
        // null list, or one where every message is read, hides the badge.
        int count = 0;       // 存放未读消息的条数
        if (mdata != null) {
            for (XiaoXiEntity item : mdata) {
                if (!item.isRead()) {
                    count++;
                }
            }
        }
        if (count > 0) {
            xiaoXiUnRead.setVisibility(View.VISIBLE);
            xiaoXiUnRead.setText("" + count);
        } else {
            xiaoXiUnRead.setVisibility(View.GONE);
        }


        // When logged out, the switch-account button is set to INVISIBLE rather than GONE, so it
        // keeps its space in the layout while the login prompt is shown.
        if(Database.getUser()==null){

            tvToLogin.setVisibility(View.VISIBLE);
            userHeaderLL.setVisibility(View.GONE);
            tv_userName.setText("");
            btn_qiehuanzhanghao.setVisibility(View.INVISIBLE);
        }else{
            btn_qiehuanzhanghao.setVisibility(View.VISIBLE);
            tvToLogin.setVisibility(View.GONE);
            userHeaderLL.setVisibility(View.VISIBLE);
            tv_userName.setText(""+Database.getUser().getValue("UserName"));
            CommonFunctionUtils utils = new CommonFunctionUtils(getActivity());
            // The avatar is drawn at 35 dp, converted to pixels for this screen.
            utils.showHeader(iv_touxiang, "" + Database.getUser().getValue("HeadPhoto"), CommonFunction.dp2px(getActivity(),35));
        }
    }

    @Event(value = {R.id.ll_shoucang, R.id.ll_pinglun, R.id.btn_qiehuanzhanghao, R.id.btn_go_login_or_register,
            R.id.ll_xiaoxi, R.id.drawerZiXun, R.id.drawerBaoLiao, R.id.drawerJiFenShangCheng, R.id.drawerHuoDongBaoMing,
            R.id.drawerGeRenZiLiao, R.id.drawerFanKui, R.id.drawerSheZhi, R.id.drawerGuanYu, R.id.drawerYiJianFanKui})
    private void onClick(View v) {
        // The login state is read once, at tap time, and every gated entry below uses this one
        // value.
        boolean notLoggedIn;
        if (Database.getUser() == null) {
            notLoggedIn = true;
        } else {
            notLoggedIn = false;
        }
        PopFragment page = null;

        switch (v.getId()) {
            case R.id.ll_shoucang: {
                if (notLoggedIn) {
                    page = LoginFragment.newInstance();
                } else {
                    page = ShouCangFragment.newInstance();
                }
                break;
            }

            case R.id.ll_pinglun: {
                if (notLoggedIn) {
                    page = LoginFragment.newInstance();
                } else {
                    page = CommentFragment.newInstance();
                }
                break;
            }

            // The logout request is sent before the local user is cleared. initView then redraws
            // the logged-out header, and because page stays null the drawer is closed.
            case R.id.btn_qiehuanzhanghao: {
                //切换账号也是退出登录,之前调用了退出接口,将数据清空了
                logOut();
                ToastUtil.showToast(getActivity(), "已注销");
                Database.setUser(null);
                initView();
                break;
            }
            case R.id.btn_go_login_or_register:{
                // When a user is already stored, no page is chosen and the tap only closes the
                // drawer.
                if(Database.getUser()==null) {
                    page = LoginFragment.newInstance();
                }
                break;
            }
            case R.id.ll_xiaoxi:{
                page = XiaoXiFragment.newInstance();
                break;
            }
            case R.id.drawerZiXun:{
                page = null;
                break;
            }
            case R.id.drawerBaoLiao:{
                page = BaoLiaoFragment.newInstance();
                break;
            }
            case R.id.drawerJiFenShangCheng:{
                page = JiFenShangChengFragment.newInstance();
                break;
            }
            case R.id.drawerHuoDongBaoMing:{
                if (notLoggedIn) {
                    page = LoginFragment.newInstance();
                }else{
                    page = HuoDongBaoMingFragment.newInstance();
                }
                break;
            }
            case R.id.drawerGeRenZiLiao:{
                if (notLoggedIn) {
                    page = LoginFragment.newInstance();
                }else{
                    page = GeRenZiLiaoFragment.newInstance();
                }
                break;
            }
            case R.id.drawerYiJianFanKui:
            case R.id.drawerFanKui:{
                page = FanKuiFragment.newInstance();
                break;
            }
            case R.id.drawerSheZhi:{
                page = SheZhiFargment.newInstance();
                break;
            }
            case R.id.drawerGuanYu:{
                page= GuanYuFargment.newInstance();
                break;
            }

            default:
                break;
        }
        // Each tap publishes exactly one of the two broadcasts, depending on whether a page was
        // chosen.
        if(page != null)
            BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, page);
        else
            BroadcastCenter.publish(BroadcastCenter.TITLE.ClOSEDRAWER,"closeDrawer");

    }

    /**
     * Sends the logout request with an empty parameter map and a null context. The wait dialog is
     * shown from the progress callback and dismissed on success or error.
     */
    private void logOut() {
        Map<String, Object> para = new HashMap<>();
        AsyHttp asyHttp = new AsyHttp(null,para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                dismissDialog();
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                dismissDialog();
                return null;
            }

            @Override
            public void onAsyHttpProgress(int percent) {
                showWaitDialog("Loading...", true, null);
            }
        });
        asyHttp.execute("/User/logout.json");
    }
}
