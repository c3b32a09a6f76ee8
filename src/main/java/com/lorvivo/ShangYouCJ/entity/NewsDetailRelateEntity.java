/*
 * After the base init fills the name-value map from JSON, replaces the raw Photos array with a
 * list of ImageEntity models and the raw User object with a UserResultEntity model. Later readers
 * of those keys therefore get models instead of JSON. The key name is "Guid" and all three URL
 * getters return null.
 */
package com.lorvivo.ShangYouCJ.entity;

import com.lorvivo.ShangYouCJ.datamodal.ImageEntity;
import com.lorvivo.ShangYouCJ.datamodal.UserResultEntity;
import com.fenrivia.yhlib.base.BaseDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详情相关
 */

public class NewsDetailRelateEntity extends BaseDataModel {

    private static final long serialVersionUID = -6833515588565861693L;

    @Override
    protected void init(JSONObject json) {
        super.init(json);
        // Skips a missing entry and one whose text is exactly [], which is how an empty JSONArray
        // prints.
        if (getNameValues().get("Photos") != null && !(getNameValues().get("Photos") + "").equals("[]")){
            JSONArray jsonArr = (JSONArray) getNameValues().get("Photos");
            List<BaseDataModel> modelList = null;
            if(jsonArr.length() > 0){
                modelList = new ArrayList<BaseDataModel>();
                for(int i = 0;i<jsonArr.length();++i){
                    JSONObject jsonItem;
                    try {
                        // An element that throws JSONException is printed and left out, so the
                        // list can be shorter than the array.
                        jsonItem = (JSONObject) jsonArr.get(i);
                        modelList.add(getModelByJson(ImageEntity.class,jsonItem));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getNameValues().put("Photos",modelList);
            }
        }
        if (getNameValues().get("User") != null && !(getNameValues().get("User") + "").equals("[]")){
            JSONObject jsonItem = (JSONObject) getNameValues().get("User");
            // An empty object keeps its raw JSONObject value.
            if (jsonItem.length()>0) {
                BaseDataModel dataModel = getModelByJson(UserResultEntity.class, jsonItem);
                getNameValues().put("User", dataModel);
            }
        }
    }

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
