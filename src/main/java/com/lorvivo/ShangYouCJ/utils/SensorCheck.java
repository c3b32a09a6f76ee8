/*
 * Both public methods read the active network from ConnectivityManager through
 * getActiveNetworkInfo. That yields null for a null context or a missing service, and a null is
 * read as no network.
 */
package com.lorvivo.ShangYouCJ.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SensorCheck {

    /**
     * True when a network is connected. Needs the ACCESS_NETWORK_STATE permission.
     */
    public static boolean isCheckNetworkAvailable(Context context) {
        // A network that is still connecting, not yet connected, counts as unavailable.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 1 for Wi-Fi, 2 for mobile data, 0 for no connected network (or any other kind).
     */
    public static int getNetworkAvailableType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // A connected Ethernet or other kind of network falls through to 0.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 0;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which both callers handle.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
