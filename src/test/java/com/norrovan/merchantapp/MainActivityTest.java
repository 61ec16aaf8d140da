/*
 * Checks what MainActivity shows once Host.startMain has granted its permissions. It covers the
 * locked task mode, the page loaded at the environment URL with its three JavaScript bindings and
 * restricted content settings, the device id in ACRA's custom data, and how the network dialog is
 * drawn.
 */
package com.norrovan.merchantapp;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrovan.merchantapp.dialog.NetworkDialog;
import com.norrovan.merchantapp.javascriptBindings.JSAgent;
import com.norrovan.merchantapp.javascriptBindings.JSReaderManagerAgent;
import com.norrovan.merchantapp.javascriptBindings.QRReaderAgent;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void afterThePermissionAnswerTheKioskShowsThePageWithItsBindings() {
		MainActivity main = Host.startMain(null);

		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.cancelbtn).getVisibility());
		ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.tapmangoweb));
		// The device id is appended straight onto the environment URL, with no separator added.
		assertEquals(TMWebConfig.getEnvUrl() + Host.ANDROID_ID, page.getLastLoadedUrl());
		assertTrue(page.getJavascriptInterface("jsAgent") instanceof JSAgent);
		assertTrue(page.getJavascriptInterface("_QRReader") instanceof QRReaderAgent);
		// The names are crossed over: "_QRReader" binds QRReaderAgent, while "QRReaderAgent" binds
		// JSReaderManagerAgent.
		assertTrue(page.getJavascriptInterface("QRReaderAgent") instanceof JSReaderManagerAgent);
		WebSettings settings = ((WebView) main.findViewById(R.id.tapmangoweb)).getSettings();
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
		// The OR makes the test fail if either file-URL access flag is on.
		assertFalse(settings.getAllowUniversalAccessFromFileURLs() || settings.getAllowFileAccessFromFileURLs());
	}

	@Test
	public void theDeviceKeyReachesAcrasReporter() {
		Host.startMain(null);

		// The value under DeviceKey must be exactly the id that prepareDevice put in secure
		// settings.
		assertEquals(Host.ANDROID_ID, ACRA.getErrorReporter().getCustomData("DeviceKey"));
	}

	@Test
	public void theNetworkDialogShowsItsLayoutOnATransparentWindow() {
		MainActivity main = Host.startMain(null);
		NetworkDialog dialog = new NetworkDialog();

		dialog.show(main.getSupportFragmentManager(), "network");
		// show commits the fragment asynchronously, so the main looper is drained before the
		// dialog and its view are inspected.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(dialog.getDialog().isShowing());
		assertEquals(main.getString(R.string.no_connection), ((TextView) dialog.getView()).getText().toString());
		// A ColorDrawable colour of 0 has alpha 0, so the window background is fully transparent.
		assertEquals(0, ((ColorDrawable) shadowOf(dialog.getDialog().getWindow()).getBackgroundDrawable()).getColor());
	}
}
