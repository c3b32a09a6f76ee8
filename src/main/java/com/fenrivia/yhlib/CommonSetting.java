package com.fenrivia.yhlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. TextSize and UseEmptyImageMode mirror the stored
 * "SettingsTextSize" and "SettingsUseEmptyImageMode": read once from the store, and updated when
 * those settings are written.
 */
public class CommonSetting {

    public static String TextSize = "Normal";
    public static boolean UseEmptyImageMode = true;

    private static Context loadedFrom;

    private static SharedPreferences preferences(Context ctx) {
        Context app = ctx.getApplicationContext();
        SharedPreferences preferences = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (loadedFrom != app) {
            loadedFrom = app;
            TextSize = preferences.getString("SettingsTextSize", "Normal");
            UseEmptyImageMode = preferences.getBoolean("SettingsUseEmptyImageMode", true);
        }
        return preferences;
    }

    /**
     * A Boolean (true when unset) when isBoolean, else the stored text ("" when unset).
     */
    public static Object getSettings(Context ctx, String key, boolean isBoolean) {
        Object value = preferences(ctx).getAll().get(key);
        if (isBoolean)
            return value == null ? Boolean.TRUE : Boolean.valueOf(value.toString());
        return value == null ? "" : value.toString();
    }

    /**
     * Stored by the value's own type, so a Boolean stays a boolean whatever isBoolean says.
     */
    public static void setSettings(Context ctx, String key, Object value, boolean isBoolean) {
        SharedPreferences.Editor editor = preferences(ctx).edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.commit();
        if ("SettingsTextSize".equals(key))
            TextSize = String.valueOf(value);
        else if ("SettingsUseEmptyImageMode".equals(key))
            UseEmptyImageMode = Boolean.valueOf(String.valueOf(value));
    }
}
