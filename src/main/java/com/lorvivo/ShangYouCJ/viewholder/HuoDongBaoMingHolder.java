/*
 * Binds one sign-up record row on the item_activity layout and lets the user toggle the sign-up.
 * handleData calls super.handleData, always tries to load the image using the "PhotoUrl" key, sets
 * the sign-up label from ActivityApplyed, and attaches a click handler. A click posts
 * ActivityPublishId under the parameter name "Guid" to /Activity/activityApply.json. On success,
 * the handler tells the static onResultListener, stores the new state in the model and calls
 * notifyChanged.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.HuoDongBaoMingEntity;
import com.lorvivo.ShangYouCJ.interface_.OnResultListener;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class HuoDongBaoMingHolder extends ViewHolder {
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Holds the last ActivityApplyed value read by this instance; it starts as true and changes
     * only when a bind finds a value.
     */
    private boolean status = true;
    /**
     * Static, so every instance shares this one listener; while it is null, the result is not
     * reported.
     */
    public static OnResultListener onResultListener;

    public HuoDongBaoMingHolder(Context context) {
        // This holder uses the same layout as ActivityViewHolder, so the view ids in getFieldMap
        // are the same too.
        super(context, R.layout.item_activity, HuoDongBaoMingEntity.class);
        this.context = context;
    }


    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
        fields.put("photo", R.id.iv_item_image1);
        fields.put("Title", R.id.tv_item_title1);
        fields.put("Brief", R.id.tv_item_content2);
        fields.put("ClassifyName", R.id.tv_type);
        fields.put("PostDate", R.id.tvTime);
        fields.put("tvBaoMingStatus", R.id.tvBaoMingStatus);
        return fields;
    }

    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);
        AsyLoadImage imageView = (AsyLoadImage) fields.get("photo");
        try {
            List<AsyLoadImage> l = new ArrayList<>();
            l.add(imageView);
            CommonFunctionUtils commonFunctionUtils = new CommonFunctionUtils(context);
            // Unlike ActivityViewHolder, there is no photo-count check here; the load is always
            // attempted, with "PhotoUrl" passed as the key.
            commonFunctionUtils.disPlayImageNoSizeForBasedataModel(9011, l, data, "PhotoUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TextView tvStatus = (TextView) fields.get("tvBaoMingStatus");
        try {
            tvStatus.setBackgroundResource(R.drawable.selector_white_with_corners);
            // A true ActivityApplyed shows the cancel text and false the sign-up text, so a reused
            // row does not keep the previous item's state.
            if (!("" + data.getValue("ActivityApplyed")).equals("")) {
                // The cast unboxes a Boolean; any other stored type throws, and the catch below
                // keeps the previous label and status.
                status = (boolean) data.getValue("ActivityApplyed");
                if (status) {
                    tvStatus.setText(context.getString(R.string.huodong_cancel_baoming));
                } else {
                    tvStatus.setText(context.getString(R.string.huodong_join_now));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is replaced on every bind, so a click posts the record bound most recently.
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baoMingMethod(data);
            }
        });
    }

    private void baoMingMethod(final BaseDataModel data) {
        // No request is sent when the ActivityPublishId's string form is empty.
        if (!("" + data.getValue("ActivityPublishId")).equals("")) {
            Map<String, Object> par = new HashMap<>();
            par.put("Guid", "" + data.getValue("ActivityPublishId"));
            new AsyHttp(context, par, new AsyHttp.IPostCallback() {
                @Override
                public void onAsyHttpSuccess(JSONObject json) {
                    try {

                        if (onResultListener != null)
                            onResultListener.onResult(json.getBoolean("ActivityApplyed"));


                        // Unlike ActivityViewHolder, the response does not touch the label: the
                        // stored ActivityApplyed changes and the rebind shows it.
                        data.setValue("ActivityApplyed", json.getBoolean("ActivityApplyed"));
                        data.notifyChanged();
                    } catch (JSONException e) {

                    }
                }

                @Override
                public Boolean onAsyHttpErr(JSONObject json) {
                    // The error callback ignores the response and returns false.
                    return false;
                }

                @Override
                public void onAsyHttpProgress(int mProgress) {
                }
            }).execute("/Activity/activityApply.json");
        }
    }
}
