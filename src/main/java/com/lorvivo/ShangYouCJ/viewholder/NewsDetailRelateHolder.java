/*
 * Pairs the item_news_list1 layout with NewsDetailRelateEntity but maps no keys. handleData does
 * only what the base class does.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.NewsDetailRelateEntity;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.Hashtable;

public class NewsDetailRelateHolder extends ViewHolder {
    private Context context;
    public NewsDetailRelateHolder(Context context) {
        super(context, R.layout.item_news_list1, NewsDetailRelateEntity.class);
        this.context=context;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Returns a new, empty table, so no model key is paired with a view id.
     */
    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> Fields = new Hashtable<String, Integer>();
        return Fields;

    }
    @SuppressLint({"SetTextI18n", "NewApi"})
    @Override
    public void handleData(final BaseDataModel data) throws Exception {
        super.handleData(data);

    }
}
