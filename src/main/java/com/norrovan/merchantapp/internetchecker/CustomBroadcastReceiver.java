package com.norrovan.merchantapp.internetchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that invokes a callback when the device has an internet connection
 */
public class CustomBroadcastReceiver extends BroadcastReceiver {

    /**
     * Callback invoked when a connection is available
     */
    public interface CustomBroadcastReceivedCallback {
        void receivedCallback();
    }

    private CustomBroadcastReceivedCallback mCustomBroadcastReceivedCallback;

    /**
     * The callback is used without a null check in onReceive, so it must not be null.
     */
    public CustomBroadcastReceiver(CustomBroadcastReceivedCallback customBroadcastReceivedListener) {
        super();
        mCustomBroadcastReceivedCallback = customBroadcastReceivedListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while offline are ignored. The callback runs only when
        // InternetManager.isConnected is true.
        if (InternetManager.isConnected(context)) {
            mCustomBroadcastReceivedCallback.receivedCallback();
        }
    }
}
