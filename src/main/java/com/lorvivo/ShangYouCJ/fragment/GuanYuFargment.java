/*
 * Shows an about screen whose only content is the app's version name. The text is filled when the
 * view is built and again on every resume, and the title bar's right-side controls are hidden.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.CommonFunction;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuanYuFargment  extends PopFragment{

    @ViewInject(R.id.wenzijieshao)
    private TextView textView;

    public static GuanYuFargment newInstance(){
        GuanYuFargment f=new GuanYuFargment();


        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_guanyu);
        // Injection must precede initTextView, because textView is injected and stays null until
        // then.
        x.view().inject(this, view);//这个必须加 还要xutils 添加lib
        initTheTitleBar(view);
        initTextView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the version text each time the fragment comes back into view.
        initTextView();
    }

    private void initTextView() {
        String versionName = CommonFunction.getVersionName(getActivity());
        // The prefix "当前版本:" means current version and is followed by the name from
        // CommonFunction.getVersionName.
        textView.setText("当前版本:  " + versionName);
    }

    private void initTheTitleBar(View view){
        rightText.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        title.setText("关于");
    }

    /**
     * These four PopFragment hooks are left empty or return null.
     */
    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    protected String saveBundleName() {
        return null;
    }
}
