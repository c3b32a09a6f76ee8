package com.lorvivo.ShangYouCJ.utils;

import com.google.gson.Gson;

public class JsonUtil {

    /**
     * Gson JSON of the object, its field names as keys.
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
