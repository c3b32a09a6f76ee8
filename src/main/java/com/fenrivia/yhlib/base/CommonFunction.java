/*
 * Gathers static helpers for the pages: one private preferences file holding the night-mode switch
 * and a device id, checks of the network state, device and app details, file and bitmap byte
 * handling, an MD5 hex digest, soft keyboard control, dp conversion, last known location and
 * WebView HTML loading. Each helper works on its own arguments and keeps no state in memory;
 * NightModel and getUUID share only the preferences file.
 */
package com.fenrivia.yhlib.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Static helpers shared by the pages.
 */
public class CommonFunction {

    /**
     * NightModel and getUUID both use this file, so their keys "NightModeSwitch" and "UUID" must
     * stay distinct.
     */
    private static final String PREFERENCES = "yhlib_common";

    /**
     * The persisted night-mode switch.
     */
    public static class NightModel {
        private final SharedPreferences preferences;

        NightModel(Context ctx) {
            preferences = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }

        public boolean getNightModeSwitch() {
            // Defaults to false until the switch has been set once.
            return preferences.getBoolean("NightModeSwitch", false);
        }

        public void setNightModeSwitch(boolean on) {
            // commit writes synchronously, so the value is on disk when this returns, at the cost
            // of blocking the calling thread.
            preferences.edit().putBoolean("NightModeSwitch", on).commit();
        }
    }

    /**
     * Makes a new wrapper on each call; all wrappers read the same file and so agree.
     */
    public static NightModel nightModel(Context ctx) {
        return new NightModel(ctx);
    }

    public static void setWithTransparentStatusBars(Activity activity, int color) {
        // setStatusBarColor exists only from API 21, so on older devices nothing is changed.
        if (Build.VERSION.SDK_INT >= 21)
            activity.getWindow().setStatusBarColor(color);
    }

    public static void writeToFile(String path, byte[] data) {
        try {
            // Replaces any existing file; an I/O error is printed and swallowed, so callers cannot
            // tell whether the write succeeded.
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, so the bytes may be larger than those of
        // the source image.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 32 lower-case hex digits.
     */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static boolean isConnect(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no connectivity service or no active network.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected Wi-Fi network counts; a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package cannot be found.
            return "";
        }
    }

    /**
     * A random id made on first use and kept, so the device is sent with the same id each time.
     */
    public static String getUUID(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString("UUID", null);
        // The first call creates and stores the id; later calls read it back, until the app's data
        // is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("UUID", uuid).commit();
        }
        return uuid;
    }

    public static String getDeviceVersion() {
        // Returns the device model name, not the OS version.
        return Build.MODEL;
    }

    public static void popUpKeyBorad(final View editText) {
        // Making the view focusable first lets requestFocus succeed.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The 300 ms delay gives the focus time to settle before the keyboard is requested;
        // SHOW_IMPLICIT is only a request that the system may decline.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    public static void popDownKeybBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int dp2px(Context ctx, int dp) {
        // applyDimension returns a float and the cast truncates: 3 dp at density 1.5 gives 4.5,
        // then 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                ctx.getResources().getDisplayMetrics());
    }

    /**
     * The last known location of any provider, or null when none is known or allowed.
     */
    public static Location getLocation(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in list order, and the first non-null location
            // wins even if another provider's is newer; a missing permission ends in null.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void loadWebviewImgFitScreen(Context ctx, WebView webView, String html) {
        // Images are capped at the screen width with their height scaled to keep the ratio; the
        // html is inserted as it is.
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>" + html + "</body></html>";
        // Using the server host as base URL makes relative image and link paths in the html
        // resolve against it.
        webView.loadDataWithBaseURL(AsyHttp.Host, page, "text/html", "utf-8", null);
    }

    public static int getViewHeight(View v) {
        // Measuring with no limit in either direction gives the view's natural height, and works
        // before the view has been laid out.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        return v.getMeasuredHeight();
    }

    public static String readFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(new File(path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB chunks until read returns -1, then decodes all the bytes as UTF-8 at
            // once.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, so the file is released even when a read fails.
            in.close();
        }
    }
}
