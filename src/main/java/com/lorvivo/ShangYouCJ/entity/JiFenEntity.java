/*
 * BaseDataModel subtype keyed by "Guid", with a fixed product path as its view URL and null update
 * and delete URLs.
 */
package com.lorvivo.ShangYouCJ.entity;

import com.fenrivia.yhlib.base.BaseDataModel;

public class JiFenEntity extends BaseDataModel {
    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/Product/listByPageProduct.json";
    }


    @Override
    public String getUpdateUrl() {
        return null;
    }

    @Override
    public String getDeleteUrl() {
        return null;
    }
}
