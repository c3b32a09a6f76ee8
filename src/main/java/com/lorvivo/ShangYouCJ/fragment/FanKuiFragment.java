/*
 * Feedback form whose submit button tracks the text field. Whenever the text changes, changeButton
 * enables and restyles the button if the trimmed text is non-empty, and disables and greys it
 * otherwise. A click posts the trimmed text as Content to "/Feedback/edit.json". On success it
 * shows a toast and goes back; on error it dismisses the wait dialog that the progress callback
 * shows.
 */
package com.lorvivo.ShangYouCJ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorvivo.ShangYouCJ.R;
import com.fenrivia.yhlib.Fragment.PopFragment;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FanKuiFragment extends PopFragment implements TextWatcher {
    @ViewInject(R.id.tjfk)
    private Button button;
    @ViewInject(R.id.fkyj)
    private EditText editText;

    public static final FanKuiFragment newInstance() {
        FanKuiFragment f = new FanKuiFragment();
        return f;
    }

    @Override
    public void setId(String id) {

    }

    @Override
    public BaseDataModel getItem() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState, R.layout.fragment_fankui);
        x.view().inject(this, view);
        initTheTitleBar(view);
        // The fragment is its own watcher. All three callbacks call changeButton, so it runs three
        // times per edit and the last call, after the change, decides the state.
        editText.addTextChangedListener(this);
        return view;
    }

    private void initTheTitleBar(View view) {
        rightText.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        title.setText("反馈");
    }

    @Override
    protected String saveBundleName() {
        return null;
    }

    @Override
    protected Bundle saveBundleState() {
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Here the text is still the old text, so this result is overwritten by the two calls that
        // follow.
        changeButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
        changeButton();
    }

    /**
     * Text made only of spaces trims to "" and counts as empty.
     */
    private void changeButton() {
        if (editText.getText().toString().trim().equals("")) {
            // Turning clickable off blocks clicks even though a listener from an earlier non-empty
            // state may still be attached.
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.btn_shape4);
        } else {
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.btn_background_selector);
            // Each non-empty change installs a fresh listener, which replaces the previous one.
            // That listener reads the text at click time, not at the time of the change.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = editText.getText().toString().trim();
                    Map<String, Object> map = new HashMap<>();
                    map.put("Content", content);
                    new AsyHttp(getActivity(), map, new AsyHttp.IPostCallback() {
                        @Override
                        public void onAsyHttpSuccess(JSONObject result) {
                            // On success this leaves the page through goBack and does not call
                            // dismissDialog itself.
                            showToash("反馈成功");
                            goBack();
                        }

                        @Override
                        public Boolean onAsyHttpErr(JSONObject result) {
                            dismissDialog();
                            return null;
                        }

                        @Override
                        public void onAsyHttpProgress(int percent) {
                            // Each progress callback shows the wait dialog with the submitting
                            // message.
                            showWaitDialog("正在提交", true, null);
                        }
                    }).execute("/Feedback/edit.json");
                }
            });
        }
    }
}
