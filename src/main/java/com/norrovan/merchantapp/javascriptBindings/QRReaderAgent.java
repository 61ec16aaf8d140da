/*
 * Page-script bridge that shows and hides the camera through a shared CameraManager. Unlike the
 * reader agent, show leaves the static showFullScreenCamera flag as it is, so the camera opens in
 * whatever mode that flag already holds.
 */
package com.norrovan.merchantapp.javascriptBindings;

import android.webkit.JavascriptInterface;

import com.norrovan.merchantapp.camera.CameraManager;

import timber.log.Timber;

public class QRReaderAgent {

    private CameraManager _cameraManager;

    public QRReaderAgent(CameraManager cameraManager) {
        _cameraManager = cameraManager;
    }

    @JavascriptInterface()
    public void setOnQRDecodedCallback(final String callback) {
        Timber.e("setOnQRDecodedCallback called but not implemented");
    }

    @JavascriptInterface()
    public void requestScan() {
        Timber.e("requestScan called but not implemented");
    }

    @JavascriptInterface()
    public void show(final String x, final String y, final String width, final String height) {
        _cameraManager.showCamera();
    }

    @JavascriptInterface()
    public void hide() {
        // Hides the camera through the same CameraManager that show uses.
        _cameraManager.hideCamera();
    }

}
