/*
 * Binds one activity row and lets the user toggle sign-up for it. getFieldMap pairs data keys with
 * view ids in item_activity. handleData first calls super.handleData, then fetches views from
 * fields by those keys: it loads the photo only when PhotoCount is set and not "0", sets the
 * sign-up label from ActivityApplyed, and attaches a click handler. A click posts the item's Guid
 * to /Activity/activityApply.json. On success, the handler tells the static onResultListener,
 * updates the label, writes the new state back into the data model and calls notifyChanged.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.ActivityInfoEntity;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyHttp;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *
 *               ViewHolder for Activity information
 *
 *               Add an interface to notify data change
 * </pre>
 */

public class ActivityViewHolder extends ViewHolder {
    private Context context;
    /**
     * Static, so one listener is shared by every instance; the result of a click on any row goes
     * to whichever listener was set last, and nothing is sent while it is null.
     */
    public static OnResultListener onResultListener;

    public ActivityViewHolder(Context context) {
        super(context, R.layout.item_activity, ActivityInfoEntity.class);
        this.context = context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public Hashtable<String, Integer> getFieldMap() {
        // A new table is built on each call; handleData looks views up by these same keys, e.g.
        // "photo" for the image and "tvBaoMingStatus" for the sign-up label.
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
        fields.put("photo", R.id.iv_item_image1);
        fields.put("Title", R.id.tv_item_title1);
        fields.put("Brief", R.id.tv_item_content2);
        fields.put("ClassifyName", R.id.tv_type);
        fields.put("PostDate", R.id.tvTime);
        fields.put("tvBaoMingStatus", R.id.tvBaoMingStatus);
        return fields;
    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);
        try {
            // The count is turned into a String by concatenation, so a number and its text form
            // compare alike: 3 and "3" load the image, while 0 and "0" skip it.
            String PhotoCount = "" + data.getValue("PhotoCount");
            if (!StringUtils.isBlank(PhotoCount) && !PhotoCount.equals("0")) {
                // If this view is not an AsyLoadImage, the cast throws and the catch below only
                // prints the trace, so the rest of the binding still runs.
                AsyLoadImage image = (AsyLoadImage) fields.get("photo");
                List<AsyLoadImage> l = new ArrayList<>();
                l.add(image);
                CommonFunctionUtils commonFunctionUtils = new CommonFunctionUtils(context);
                // The single image view is passed in a one-element list together with the whole
                // data model.
                commonFunctionUtils.disPlayImageNoSizeForBasedataModel(9011, l, data, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView tvStatus = (TextView) fields.get("tvBaoMingStatus");

        try {
            // The background is set again on every bind, so a recycled row starts from the same
            // drawable.
            tvStatus.setBackgroundResource(R.drawable.selector_white_with_corners);
            // Only a value whose string form is empty skips the label update; in that case the
            // label keeps whatever text it had before.
            if (!("" + data.getValue("ActivityApplyed")).equals("")) {
                // The cast unboxes a Boolean; any other stored type throws, and the catch below
                // leaves the label as it was.
                boolean status = (boolean) data.getValue("ActivityApplyed");
                if (status) {
                    tvStatus.setText(context.getString(R.string.huodong_cancel_baoming));
                } else {
                    tvStatus.setText(context.getString(R.string.huodong_join_now));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is replaced on every bind, so a click always acts on the data and label
        // captured in this bind.
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baoMingMethod(data, tvStatus);
            }
        });

    }

    /**
     * 报名方法
     *
     * @param data
     */
    private void baoMingMethod(final BaseDataModel data, final TextView tvStatus) {
        // No request is sent when the Guid's string form is empty, so a click on such a row does
        // nothing.
        if (!("" + data.getValue("Guid")).equals("")) {
            Map<String, Object> par = new HashMap<>();
            par.put("Guid", "" + data.getValue("Guid"));
            new AsyHttp(context, par, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    try {

                        // The listener hears the new state before the label changes, e.g. true
                        // once the server reports a sign-up.
                        if (onResultListener != null)
                            onResultListener.onResult(json.getBoolean("ActivityApplyed"));

                        // true shows the cancel-sign-up text and false the join-now text, matching
                        // what handleData shows for the same value.
                        if (json.getBoolean("ActivityApplyed")) {
                            tvStatus.setText(context.getString(R.string.huodong_cancel_baoming));
                        } else {
                            tvStatus.setText(context.getString(R.string.huodong_join_now));
                        }
                        // The server's answer is stored in the model so that a later bind of this
                        // row shows the same state; notifyChanged then signals that the model
                        // changed.
                        data.setValue("ActivityApplyed", json.getBoolean("ActivityApplyed"));
                        data.notifyChanged();

                    } catch (JSONException e) {

                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {

                    // The error callback does nothing with the response and returns false.
                    return false;
                }

                @Override
                public void onAsyHttpProgress(int mProgress) {
                }
            }).execute("/Activity/activityApply.json");
        }
    }

}
