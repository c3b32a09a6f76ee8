/*
 * Data model for the user's invite code, keyed by Guid, whose view path is the invite-code create
 * path; update and delete have none.
 */
package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * 我的邀请码: one invite code of the user.
 */
public class WoDeYaoQingMaEntity extends BaseDataModel {
    private static final long serialVersionUID = 1L;

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/InviteCode/create.json";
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
