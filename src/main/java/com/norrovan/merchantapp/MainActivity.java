/*
 * Runs the merchant web app as a full-screen, pinned kiosk screen. onCreate only requests camera,
 * storage and log permissions and tags crash reports with the device's Android ID. The screen is
 * built later, in init, once the permission callback arrives. init wires the web view, the command
 * manager and the camera manager together and then loads the page. Taps on the web view feed a
 * QuickTap counter that can open the admin menu, and the kiosk window flags are reapplied on every
 * resume.
 */
package com.norrovan.merchantapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norrovan.merchantapp.camera.CameraFragment;
import com.norrovan.merchantapp.camera.CameraManager;
import com.norrovan.merchantapp.javascriptBindings.CommandManager;

import org.acra.ACRA;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

public class MainActivity extends FragmentActivity implements View.OnTouchListener {

	private CommandManager _command;
	private CameraManager _cameraManager;
	private TMWebView webApp;
	private QuickTap quickTap = new QuickTap();
	/**
	 * Request code that lets onRequestPermissionsResult match the callback to the request made in
	 * onCreate.
	 */
	private int CAMERA_PERMISSION_CODE = 1;


	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Nothing is shown until this request is answered, because the layout is only set inside
		// init, which the result callback calls.
		requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_LOGS}, CAMERA_PERMISSION_CODE);
		ACRA.getErrorReporter().putCustomData("DeviceKey",
				Settings.Secure.getString(this.getContentResolver(),
						Settings.Secure.ANDROID_ID));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults are not inspected, so init runs whether the permissions were granted or
		// denied.
		if (requestCode == CAMERA_PERMISSION_CODE) {
			init();
		}
	}

	private void init() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		/* Load the user UI */
		setContentView(R.layout.main_layout);
		findViewById(R.id.cancelbtn).setVisibility(View.INVISIBLE);
		// Kiosk mode and the camera manager are set up before webApp is looked up, so
		// CameraManager is built with a null web view and only gets the real one through
		// setWebView further down.
		setupPseudoKioskMode();
		setupCameraManager();

		webApp = findViewById(R.id.tapmangoweb);
		// The empty client subclasses are installed so that page navigation stays inside this view
		// instead of being handed to another app.
		webApp.setWebViewClient(new WebViewClient() {
		});
		webApp.setWebChromeClient(new WebChromeClient() {
		});

		// CommandManager needs webApp, so this must come after findViewById.
		_command = new CommandManager(this, webApp);

		// Registers the JavaScript bindings, which use both managers, so it has to follow their
		// creation.
		webApp.setActivityBindings(_command, _cameraManager);

		webApp.setOnTouchListener(this);
		_cameraManager.setWebView(webApp);
		// The page is loaded last, so the JavaScript bindings already exist when its scripts run.
		webApp.loadUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupPseudoKioskMode();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches carrying the special -99 meta state are swallowed
		if (event.getMetaState() == -99) {
			return true;
		} else if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
			// Click 3 times to bring up command menu
			if (_command.adminMenuEnabled) {
				quickTap.tapped();
				// Each tap is undone 500 ms later, so 3 is only reached by quick taps: taps at 0,
				// 200 and 400 ms give a count of 3 at 400 ms.
				if (quickTap.getTappedCount() == 3) {
					_command.showMenu();
				}
			}
		}
		// Returning false leaves all other touches to the web view.
		return false;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void setupPseudoKioskMode() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int lockType = am.getLockTaskModeState();
		// startLockTask is called in every state except screen pinning.
		if (lockType != ActivityManager.LOCK_TASK_MODE_PINNED) {
			startLockTask();
		}
		hideSystemUI();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// Whenever the system bars come back, for example after a swipe, the listener hides them
		// again.
		getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener
						(visibility -> hideSystemUI());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AutofillManager afm = getSystemService(AutofillManager.class);
			afm.disableAutofillServices();
		}
	}

	private void setupCameraManager() {
		FragmentManager fm = getSupportFragmentManager();
		CameraFragment cameraFragment = (CameraFragment) fm.findFragmentById(R.id.camera_fragment);
		_cameraManager = new CameraManager(fm, cameraFragment, this, webApp);
	}

	private void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				SYSTEM_UI_FLAG_LAYOUT_STABLE
						| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| SYSTEM_UI_FLAG_IMMERSIVE);
	}

	/**
	 * Clears the static full-screen flag before hiding the camera. The view argument is not used.
	 */
	public void cancelMerchantCameraPreview(View view) {
		CameraManager.showFullScreenCamera = false;
		_cameraManager.hideCamera();
	}
}
