/*
 * Binds one item_myjifen row from a MyJiFenEntity by mapping Brief, PostDate and Point to their
 * views. handleData adds nothing beyond the base class.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.MyJiFenEntity;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.Hashtable;

public class MyJiFenViewHolder extends ViewHolder {
    public MyJiFenViewHolder(Context context) {
        super(context, R.layout.item_myjifen, MyJiFenEntity.class);

    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Only these three keys are mapped, so no other model value has a view in this row.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> Fields = new Hashtable<String, Integer>();
        Fields.put("Brief", R.id.mJiFenBrief);
        Fields.put("PostDate",R.id.mJiFenDate);
        Fields.put("Point",R.id.mJiFenPoint);

        return Fields;

    }

    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);



    }
}
