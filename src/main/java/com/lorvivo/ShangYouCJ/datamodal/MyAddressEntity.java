/*
 * Gives BaseDataModel its key field, Guid, and the path for listing addresses. Update and delete
 * paths are null.
 */
package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * 收货地址: Name, Telphone, Address, IsDefault.
 */
public class MyAddressEntity extends BaseDataModel {
    private static final long serialVersionUID = 1L;

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/Address/listAddress.json";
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
