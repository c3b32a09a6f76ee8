package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * One photo of a news item, an activity or a tip-off: PhotoUrl, Title, Brief.
 */
public class ImageEntity extends BaseDataModel {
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
