// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push-message service). Only the
// members the app calls. There is no push service behind it: the device never registers and no
// message ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void init(Context context) {
    }

    /**
     * No registration exists, so the ID is empty.
     */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
