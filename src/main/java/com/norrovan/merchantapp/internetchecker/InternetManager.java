/*
 * Reports whether the device is online by asking the system connectivity service for its active
 * network; having no active network counts as offline, and so does having one that is not yet
 * connected.
 */
package com.norrovan.merchantapp.internetchecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network
 */
public class InternetManager {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
