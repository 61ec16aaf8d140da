/*
 * Checks how InternetCheckActivity decides when to start the main screen. Online, it starts
 * MainActivity with only FLAG_ACTIVITY_CLEAR_TOP and finishes straight away. Offline, it starts
 * nothing and offers a control that opens Wi-Fi settings. The first test relies on the host's
 * default active network being connected. The other tests clear that network first, and install a
 * connected Wi-Fi NetworkInfo once a connection should appear. Connectivity broadcasts are
 * delivered by idling the main looper.
 */
package com.norrovan.merchantapp.internetchecker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.norrovan.merchantapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternetCheckActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void onlineTheMainScreenStartsAndTheCheckFinishes() {
        InternetCheckActivity check = Robolectric.buildActivity(InternetCheckActivity.class).setup().get();

        Intent started = shadowOf(check).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Comparing the whole flags value means no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(check.isFinishing());
    }

    @Test
    public void offlineTheMainScreenStartsOnlyOnReturnFromSettingsWithAConnection() {
        shadowOf(cm).setActiveNetworkInfo(null);
        InternetCheckActivity check = Robolectric.buildActivity(InternetCheckActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(check);
        // Offline, setup starts no activity.
        assertNull(shadow.getNextStartedActivity());

        // The layout root is the first child of the content view, and its second child is the
        // control that opens settings.
        ViewGroup screen = (ViewGroup) ((ViewGroup) check.findViewById(android.R.id.content)).getChildAt(0);
        screen.getChildAt(1).performClick();
        Intent settings = shadow.getNextStartedActivity();
        // The settings screen is opened for a result, so the activity learns when the user comes
        // back from it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        // A broadcast while still offline is ignored, and so is the return from settings
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult plays the user's return from settings; with no connection, nothing starts.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The connected broadcast unregisters the receiver but starts nothing. This screen never
        // gained window focus; compare the next test, where it has focus.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        assertFalse(check.isFinishing());

        // A return with RESULT_CANCELED is enough once a connection exists, so the result code
        // does not decide whether the main screen starts.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void aConnectionWhileTheScreenIsShownStartsTheMainScreen() {
        shadowOf(cm).setActiveNetworkInfo(null);
        // windowFocusChanged(true) marks the screen as in front, which is the case where a
        // broadcast alone starts the main screen.
        InternetCheckActivity check = Robolectric.buildActivity(InternetCheckActivity.class).setup().windowFocusChanged(true).get();

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertTrue(check.isFinishing());
    }
}
