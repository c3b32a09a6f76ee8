/*
 * The logged-in user's record, keyed by its "Guid" field, with no view, update or delete URL (each
 * answers null).
 */
package com.fenrivia.yhlib.Data;

import com.fenrivia.yhlib.base.BaseDataModel;

/**
 * The logged-in user as the server describes it.
 */
public class RegisterUser extends BaseDataModel {

    /**
     * Database keeps the user Java-serialized; a changed value leaves a stored user unreadable, so
     * nobody is logged in.
     */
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
