/*
 * Sends a single file to action through AsyHttp as a one-entry file map, key to file, with no
 * other parameters; progress is ignored.
 */
package com.fenrivia.yhlib.Ui;

import android.content.Context;

import com.fenrivia.yhlib.base.AsyHttp;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One image of a PostButton form: posted on its own to action under key, the answer handed to
 * the listener, success or not.
 */
public class ImageUploader {

    public interface OnUploadedListener {
        void onUploaded(JSONObject jo);
    }

    private Context context;
    private String action;
    private String key;
    private File file;
    private OnUploadedListener listener;

    public ImageUploader(Context context, String action, String key, File file) {
        this.context = context;
        this.action = action;
        this.key = key;
        this.file = file;
    }

    /**
     * Must be set before upload, since both callbacks call it with no null check.
     */
    public void setOnUploadedListener(OnUploadedListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new request; nothing stops a second upload of the same file while one
     * runs.
     */
    public void upload() {
        Map<String, Object> files = new HashMap<String, Object>();
        files.put(key, file);
        new AsyHttp(context, null, files, new AsyHttp.IPostCallback() {
            @Override
            public void onAsyHttpProgress(int percent) {
            }

            @Override
            public void onAsyHttpSuccess(JSONObject json) {
                listener.onUploaded(json);
            }

            @Override
            public Boolean onAsyHttpErr(JSONObject json) {
                listener.onUploaded(json);
                return null;
            }
        }).execute(action);
    }
}
