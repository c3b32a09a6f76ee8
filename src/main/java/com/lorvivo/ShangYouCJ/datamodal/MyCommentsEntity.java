/*
 * Data model for one of the user's own comments: keyed by the Guid field, read from one path and
 * deleted through another.
 */
package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * 我的评论: one of the user's own comments.
 */
public class MyCommentsEntity extends BaseDataModel {
    private static final long serialVersionUID = 1L;

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/News/myRemark.json";
    }

    @Override
    public String getUpdateUrl() {
        // Null: these comments offer no update path.
        return null;
    }

    @Override
    public String getDeleteUrl() {
        return "/News/deleteRemark.json";
    }
}
