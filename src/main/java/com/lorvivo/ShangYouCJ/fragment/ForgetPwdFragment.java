/*
 * Screen with a title and one button. The button's handler is bound by the xUtils @Event
 * annotation when the view is injected, and a click publishes a navigation request to a new
 * LoginFragment. Of the title bar, only the title text is set here.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivo.ShangYouCJ.R;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class ForgetPwdFragment extends PopFragment {


    public static ForgetPwdFragment newInstance() {
        ForgetPwdFragment fragment = new ForgetPwdFragment();
        return fragment;
    }

    public ForgetPwdFragment() {
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_forget_pwd);
        x.view().inject(this, view);
        initTitle();
        return view;
    }

    /**
     * Bound by x.view().inject in onCreateView, which is why this private method is still called.
     * The switch has one case because only this id is bound.
     */
    @Event(R.id.bt_ForgetPwd)
    private void click(View v) {

        switch (v.getId()) {
            case R.id.bt_ForgetPwd:
                // A new LoginFragment is sent through BroadcastCenter; this fragment does not
                // navigate itself.
                BroadcastCenter.publish(BroadcastCenter.TITLE.NAVIGATETOPAGE, LoginFragment.newInstance());
                break;
        }
    }

    /**
     * Only the title text is set. The right text and right button keep whatever state the base
     * class gives them.
     */
    private void initTitle() {
        title.setText("忘记密码");
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

}
