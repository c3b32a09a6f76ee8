/*
 * Configures a BaseDataModel subtype with "Guid" as its key field name and one fixed path as its
 * view URL; both the update and delete URLs are null.
 */
package com.lorvivo.ShangYouCJ.entity;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * 我的兑换商品
 */
public class DuiHuanEntity extends BaseDataModel {

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/Product/listByPageProductIndentByUser.json";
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
