/*
 * Gives tests a prepared host and plays the user's part in starting the main screen. prepareDevice
 * sets the secure device id and makes every media source report a 300 ms duration with no
 * preparation delay. startMain builds and sets up MainActivity, grants every permission it last
 * requested, and drains the main looper before returning the activity.
 */
package com.norrovan.merchantapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the device's id, the media that the device knows, and the user who answers the
 * permission request.
 */
public class Host {

	public static final String ANDROID_ID = "5a1e5c0ffee2b0a7";

	public static void prepareDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	public static MainActivity startMain(Intent intent) {
		prepareDevice();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		int[] granted = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// The answer reuses the request's own code and permission list, so the activity's result
		// handler sees a reply to the request it actually made.
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		// Runs everything the grant queued on the main looper, so callers get an activity whose
		// follow-up work has already happened.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
