/*
 * Data model for a news item's publisher, keyed by Guid; it names no view, update or delete path,
 * so all three return null.
 */
package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * The publisher of a news item: UserName, HeadPhoto.
 */
public class UserResultEntity extends BaseDataModel {
    private static final long serialVersionUID = 1L;

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return null;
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
