/*
 * Gives BaseDataModel its key field, Guid, and the path for listing news comments. Update and
 * delete paths are null.
 */
package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * A comment in the comment lists of news and activities.
 */
public class CommentsEntity extends BaseDataModel {
    private static final long serialVersionUID = 1L;

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/News/listNewsRemarks.json";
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
