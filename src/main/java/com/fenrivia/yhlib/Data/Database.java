package com.fenrivia.yhlib.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fenrivia.yhlib.base.BaseDataModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user and the local favourites, kept in SharedPreferences so they outlive the
 * process. init is called by the activities with their context.
 */
public class Database {

    private static Context context;
    private static RegisterUser user;

    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (context != app) {
            context = app;
            user = null;
            String stored = preferences().getString("user", null);
            if (stored != null) {
                try {
                    user = (RegisterUser) new ObjectInputStream(new ByteArrayInputStream(
                            Base64.decode(stored, Base64.DEFAULT))).readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("yhlib_database", Context.MODE_PRIVATE);
    }

    /**
     * The same instance each time, or null when nobody is logged in.
     */
    public static RegisterUser getUser() {
        return user;
    }

    /**
     * Replaces and stores the user; null logs out.
     */
    public static void setUser(RegisterUser registerUser) {
        user = registerUser;
        if (context == null)
            return;
        if (registerUser == null) {
            preferences().edit().remove("user").commit();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(registerUser);
            out.close();
            preferences().edit().putString("user", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行 数据收藏 取消收藏操作: toggles the record in the local favourites and answers whether it
     * is one now.
     */
    public static boolean favorityData(BaseDataModel data) {
        String key = data.getClass().getName() + ":" + data.getId();
        Set<String> favorites = new HashSet<String>(preferences().getStringSet("favorites", new HashSet<String>()));
        boolean added = favorites.add(key);
        if (!added)
            favorites.remove(key);
        preferences().edit().putStringSet("favorites", favorites).commit();
        return added;
    }
}
