package com.norrovan.merchantapp.internetchecker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norrovan.merchantapp.MainActivity;
import com.norrovan.merchantapp.R;

/**
 * Ensures the app has an internet connection before starting the MainActivity.
 */
public class InternetCheckActivity extends Activity {

    private BroadcastReceiver br;
    private boolean isConnectionEstablished = false;
    private CustomBroadcastReceiver.CustomBroadcastReceivedCallback mBroadCastReceivedListener = new CustomBroadcastReceiver.CustomBroadcastReceivedCallback() {
        @Override
        public void receivedCallback() {
            // Unregistering on the first connected broadcast stops further callbacks. onDestroy
            // then tries again and catches the error.
            unregisterReceiver(br);
            isConnectionEstablished = true;
            // While this screen is in front, the app moves on at once.
            if (hasWindowFocus()) {
                startNorroVanActivity();
            }
        }
    };

    /**
     * A connection that arrives while the user is in Wi-Fi settings only sets the flag. The app moves
     * on when the user returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isConnectionEstablished) {
            startNorroVanActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // onCreate continues after finish(), so the layout is still set and the receiver
        // registered. onDestroy unregisters it.
        if (InternetManager.isConnected(this)) {
            startNorroVanActivity();
        }

        setContentView(R.layout.internetchecklayout);

        // Listen for intent raised when the users network connection changes
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        br = new CustomBroadcastReceiver(mBroadCastReceivedListener);
        this.registerReceiver(br, filter);
    }

    private void startNorroVanActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and removes activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    public void onGoToNetworkManager(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // This throws IllegalArgumentException if the connection callback already unregistered
            // the receiver.
            unregisterReceiver(br);
        } catch (Exception e) {
            // receiver was already unregistered
        }
    }
}
