/*
 * Provides the WebView that hosts the merchant web app. When inflated from a layout it applies its
 * web settings and starts listening for orientation changes. MainActivity then calls
 * setActivityBindings to register three JavaScript interfaces, and afterwards loadUrl to open the
 * environment URL with the device's Android ID appended. When the display rotation changes, it
 * hides the camera and tells the page through onTabletFlipped.
 */
package com.norrovan.merchantapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.norrovan.merchantapp.camera.CameraManager;
import com.norrovan.merchantapp.javascriptBindings.CommandManager;
import com.norrovan.merchantapp.javascriptBindings.JSAgent;
import com.norrovan.merchantapp.javascriptBindings.JSReaderManagerAgent;
import com.norrovan.merchantapp.javascriptBindings.QRReaderAgent;

public class TMWebView extends WebView {

	private CommandManager _commandManager;
	private CameraManager _cameraManager;
	private Context ctx;
	private Activity act;
	/**
	 * Starts at ROTATION_90, so a device already in that rotation triggers nothing until it is
	 * turned.
	 */
	private int lastRotation = Surface.ROTATION_90;

	/**
	 * Only the attribute constructor, used by layout inflation, applies the settings and starts
	 * the orientation listener.
	 */
	public TMWebView(Context context) {
		super(context);
	}

	public TMWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		// The context must be an Activity; any other context throws ClassCastException here.
		act = (Activity) context;
		setWebConfigs();
		getOrientationListener().enable();
	}

	public void loadUrl() {
		@SuppressLint("HardwareIds")
		String androidId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The Android ID becomes the last path segment of the URL: the base URL ending in "/"
		// followed by the ID.
		loadUrl(TMWebConfig.getEnvUrl() + androidId);
	}

	public void setActivityBindings(CommandManager command, CameraManager camera) {
		_commandManager = command;
		_cameraManager = camera;
		setJavaScriptBindings();
	}

	private void setWebConfigs() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Replaces the whole user agent string, not just a suffix of it.
		webSettings.setUserAgentString("tapmangoapp");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSaveFormData(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging follows the build's debuggable flag, so it is on only in debuggable
			// builds.
			WebView.setWebContentsDebuggingEnabled((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		// Saved form data and HTTP auth credentials are cleared each time a view is built.
		WebViewDatabase.getInstance(getContext()).clearFormData();
		WebViewDatabase.getInstance(getContext()).clearHttpAuthUsernamePassword();
	}

	private void setJavaScriptBindings() {
		// The second argument is the global name the page's scripts use for each object. Two
		// names, "_QRReader" and "QRReaderAgent", are backed by different agents over the same
		// camera manager, and renaming any of them would break the page.
		addJavascriptInterface(new JSAgent(getContext(), this, _commandManager), "jsAgent");
		addJavascriptInterface(new QRReaderAgent(_cameraManager), "_QRReader");
		addJavascriptInterface(new JSReaderManagerAgent(_cameraManager), "QRReaderAgent");

	}

	private OrientationEventListener getOrientationListener() {
		return new OrientationEventListener(ctx, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				// The display rotation is read rather than the sensor angle, so the frequent
				// callbacks only do work when the rotation actually changes.
				int rotation = act.getWindowManager().getDefaultDisplay()
						.getRotation();
				if (rotation != lastRotation) {
					_cameraManager.hideCamera();
					CameraManager.showFullScreenCamera = false;
					// ROTATION_0 and ROTATION_90 report 'natural'; ROTATION_180 and ROTATION_270
					// report 'flipped'.
					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
						loadUrl("javascript:onTabletFlipped('natural');");
					} else {
						loadUrl("javascript:onTabletFlipped('flipped');");
					}
					lastRotation = rotation;
				}

			}
		};
	}
}
