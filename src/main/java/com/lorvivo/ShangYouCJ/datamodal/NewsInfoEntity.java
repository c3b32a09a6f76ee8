/*
 * Models a JSON record with view URL /News/viewNewsInfoPublish.json and key name Guid; update and
 * delete URLs are null. After the base class fills the name-value map, init replaces the nested
 * Photos array with ImageEntity models. It replaces the nested User object with a
 * UserResultEntity, so callers read models rather than raw JSON.
 */
package com.lorvivo.ShangYouCJ.datamodal;

import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoEntity extends BaseDataModel {
    private static final long serialVersionUID = -6833515588565861693L;

    @Override
    protected void init(JSONObject json) {
        super.init(json);
        // A null Photos value, or one that prints as [], is not touched. A non-empty value is cast
        // to JSONArray.
        if (getNameValues().get("Photos") != null && !(getNameValues().get("Photos") + "").equals("[]")) {
            JSONArray photoList = (JSONArray) getNameValues().get("Photos");
            if (photoList.length() > 0) {
                List<BaseDataModel> photos = new ArrayList<>();
                // A JSONException from get(i) is printed and the loop moves on, so the list can be
                // shorter than the array. With two objects it holds two models.
                for (int i = 0; i < photoList.length(); i++) {
                    try {
                        JSONObject imageJson = ((JSONObject) photoList.get(i));
                        BaseDataModel imageData = getModelByJson(ImageEntity.class, imageJson);
                        photos.add(imageData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getNameValues().put("Photos", photos);
            }
        }

        // A User value of [] is skipped before the cast to JSONObject. An empty object passes the
        // check but is left raw by the length test.
        if (getNameValues().get("User") != null && !(getNameValues().get("User") + "").equals("[]")) {
            JSONObject object = (JSONObject) getNameValues().get("User");
            if (object.length() > 0) {
                BaseDataModel userResultEntity = getModelByJson(UserResultEntity.class, object);
                getNameValues().put("User", userResultEntity);
            }
        }

    }

    @Override
    public String getKeyName() {
        return "Guid";
    }

    @Override
    public String getViewUrl() {
        return "/News/viewNewsInfoPublish.json";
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
