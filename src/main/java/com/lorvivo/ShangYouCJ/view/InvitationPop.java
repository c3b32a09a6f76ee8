/*
 * Full-screen popup for entering an invitation code. Skip closes it. Confirm posts the typed code
 * and the device UUID through AsyHttp to "/InviteCode/log.json". Only on the success callback does
 * it show a toast, store the code under "InviteCode" in the private "data" preferences, and close.
 */
package com.lorvivo.ShangYouCJ.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.utils.ToastUtil;
import com.fenrivia.yhlib.Util.ScreenUtil;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvitationPop extends PopupWindow implements View.OnClickListener {

    private Button tvJump, buSure;
    private EditText yaoqingmaEd;
    private Context context;
    /**
     * Holds the code that was last submitted, so saveInviteCode stores the same value that was
     * sent.
     */
    private String InviteCode = "";


    public InvitationPop(Context context) {
        this.context = context;
        create();
    }

    private void create() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_invitation, null);

        this.setContentView(contentView);
        // Initially sized to the whole screen; showPopupWindow later replaces the height with the
        // parent view's measured height.
        this.setWidth(ScreenUtil.getScreenWidth(context));
        this.setHeight(ScreenUtil.getScreenHeight(context));
        this.setFocusable(true);
        // Outside touches do not close the window; it closes through skip, a successful submit, or
        // a second showPopupWindow call.
        this.setOutsideTouchable(false);
        this.update();
        ColorDrawable dw = new ColorDrawable(0xb3b3b3);
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体显示时的动画，从底部向上弹出
        this.setAnimationStyle(R.style.bottom_in_and_out_animation);
        initViews(contentView);
    }

    private void initViews(View v) {
        tvJump = (Button) v.findViewById(R.id.tv_jump);
        tvJump.setOnClickListener(this);
        buSure = (Button) v.findViewById(R.id.buSure);
        buSure.setOnClickListener(this);
        yaoqingmaEd = (EditText) v.findViewById(R.id.ed_yaoqingma);
    }


    /**
     * Works as a toggle: it shows the window when hidden and dismisses it when already showing,
     * with the parent's measured width and height passed as offsets from top gravity.
     */
    public void showPopupWindow(View parent, int status) {
        this.setHeight(parent.getMeasuredHeight());
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.TOP, parent.getMeasuredWidth(), parent.getMeasuredHeight());
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump:
                dismiss();
                break;
            case R.id.buSure:
                // Sent exactly as typed, untrimmed, even when empty.
                InviteCode = yaoqingmaEd.getText().toString();
                String id = CommonFunction.getUUID(context);
                Map<String, Object> parm = new HashMap<>();
                parm.put("InviteCode", InviteCode);
                parm.put("InstallDevicesId", id);
                // 接口联网执行框
                new AsyHttp(context, parm, new AsyHttp.IPostCallback() {
                    @Override
                    public void onAsyHttpProgress(int progress) {

                    }

                    @Override
                    public void onAsyHttpSuccess(JSONObject json) {
                        // The code is stored and the window closed only when the request succeeds.
                        saveInviteCode();

                    }

                    @Override
                    public Boolean onAsyHttpErr(JSONObject json) {
                        // On error nothing is stored and the window stays open for another try.
                        return null;
                    }
                }).execute("/InviteCode/log.json");
                break;

        }

    }

    private void saveInviteCode() {
        ToastUtil.showToast(context, "邀请码录入成功");
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("InviteCode", InviteCode);
        // commit writes the preference synchronously before the window is dismissed.
        editor.commit();
        dismiss();
    }
}
