/*
 * Holds one server record as a map from JSON field names to values, filled from a JSONObject by
 * init. Subclasses name the key field and the view, update and delete URLs, and getId, equals and
 * hashCode all derive from the key field's value. getModelById builds an empty prototype of the
 * class to learn its key name and view URL, requests the record through AsyHttp, and turns the
 * response into a new instance with getModelByJson. delete posts the id and, on success, publishes
 * DATADELETED through BroadcastCenter. Custom serialization stores the map with its JSON values
 * carried as text.
 */
package com.fenrivia.yhlib.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One record built from a JSON object, kept as a map of its fields.
 */
public abstract class BaseDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Marked transient because the map can hold org.json objects, which are not Serializable on
     * Android; writeObject and readObject carry the map instead.
     */
    private transient Map<String, Object> nameValues = new HashMap<String, Object>();

    public interface GetModeByIdResult {
        void onSuccessed(BaseDataModel model);

        void onFailed(String noData);
    }

    public abstract String getKeyName();

    public abstract String getViewUrl();

    public abstract String getUpdateUrl();

    public abstract String getDeleteUrl();

    /**
     * One entry per key with the JSON value as it is; a JSON null becomes null.
     */
    protected void init(JSONObject json) {
        Iterator<String> keys = json.keys();
        // Keys already in the map are overwritten and keys missing from json stay, so a second
        // init merges into the first.
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            nameValues.put(key, value == JSONObject.NULL ? null : value);
        }
    }

    public Map<String, Object> getNameValues() {
        // Returns the live map rather than a copy, so changes made through it change the model.
        return nameValues;
    }

    public Object getValue(String key) {
        return nameValues.get(key);
    }

    public void setValue(String key, Object value) {
        nameValues.put(key, value);
    }

    public String getId() {
        // String concatenation turns a key value of 42 into "42", and a missing key value into
        // "null".
        return "" + getValue(getKeyName());
    }

    /**
     * setValue calls nothing, so this is the separate step that hands the changed model to
     * DataBindCenter.
     */
    public void notifyChanged() {
        DataBindCenter.notify(this);
    }

    /**
     * Deletes the record on the server; on success the lists showing it drop it.
     */
    public void delete() {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put(getKeyName(), getId());
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                BroadcastCenter.publish(BroadcastCenter.TITLE.DATADELETED, BaseDataModel.this);
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                return null;
            }
        }).execute(getDeleteUrl());
    }

    public static BaseDataModel getModelByJson(Class<?> cls, JSONObject json) {
        try {
            // The class needs a public no-argument constructor; any failure, including a class
            // that is not a BaseDataModel, is printed and yields null.
            BaseDataModel model = (BaseDataModel) cls.newInstance();
            model.init(json);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void getModelByJson(Class<?> cls, JSONObject json, GetModeByIdResult result) {
        BaseDataModel model = getModelByJson(cls, json);
        // Runs the callback at once, on the caller's thread.
        if (model != null)
            result.onSuccessed(model);
        else
            result.onFailed("暂无数据");
    }

    /**
     * Loads one record by id from the class's view url.
     */
    public static void getModelById(final Class<?> cls, String id, final GetModeByIdResult result) {
        // An empty JSON object is used because the prototype is only asked for its key name and
        // view URL.
        BaseDataModel prototype = getModelByJson(cls, new JSONObject());
        if (prototype == null) {
            result.onFailed("暂无数据");
            return;
        }
        Map<String, Object> para = new HashMap<String, Object>();
        para.put(prototype.getKeyName(), id);
        new AsyHttp(null, para, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                // The whole response object is taken as the record's fields.
                getModelByJson(cls, json, result);
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                // Passes on the server's "msg" text when the error response has one, otherwise a
                // fixed network message.
                result.onFailed(json.optString("msg", "网络异常，请检查网络"));
                return null;
            }
        }).execute(prototype.getViewUrl());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // A model without a key value equals only itself, matching hashCode's use of the identity
        // hash in that case.
        if (o == null || o.getClass() != getClass() || getValue(getKeyName()) == null)
            return false;
        return getId().equals(((BaseDataModel) o).getId());
    }

    @Override
    public int hashCode() {
        return getValue(getKeyName()) == null ? System.identityHashCode(this) : getId().hashCode();
    }

    /**
     * JSON objects and arrays in the map are written as their text and read back as JSON.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Map<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : nameValues.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject || value instanceof JSONArray)
                value = new JsonText(value);
            values.put(entry.getKey(), value);
        }
        // Written after the default fields, so readObject must read it back in the same order.
        out.writeObject(values);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Field initializers do not run during deserialization, so without this assignment the map
        // would stay null.
        nameValues = (Map<String, Object>) in.readObject();
        for (Map.Entry<String, Object> entry : nameValues.entrySet()) {
            if (entry.getValue() instanceof JsonText)
                entry.setValue(((JsonText) entry.getValue()).toJson());
        }
    }

    private static class JsonText implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String text;
        private final boolean array;

        JsonText(Object json) {
            text = json.toString();
            // The flag picks the parser when the text is read back.
            array = json instanceof JSONArray;
        }

        Object toJson() throws IOException {
            try {
                return array ? new JSONArray(text) : new JSONObject(text);
            } catch (JSONException e) {
                // Wrapped so that bad text fails deserialization as a stream error.
                throw new IOException(e);
            }
        }
    }
}
