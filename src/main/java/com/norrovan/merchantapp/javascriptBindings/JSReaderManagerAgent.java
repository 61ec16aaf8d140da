/*
 * Page-script bridge that opens the camera reader through a shared CameraManager. Every launch
 * method sets the static showFullScreenCamera flag before calling showCamera, so the camera opens
 * full screen. The simpler launch methods delegate to launchReaderWithCancel.
 */
package com.norrovan.merchantapp.javascriptBindings;

import android.webkit.JavascriptInterface;

import com.norrovan.merchantapp.camera.CameraManager;

public class JSReaderManagerAgent {

    private CameraManager _cameraManager;

    public JSReaderManagerAgent(CameraManager cameraManager) {
        _cameraManager = cameraManager;
    }

    // This function is called from inside the webpage
    @JavascriptInterface
    public void launchReader(String title, String callback) {
        // Delegates with a null cancel label.
        launchReaderWithCancel(title, null, callback);
    }

    @JavascriptInterface
    public void launchReaderWithCancel(String title, String cancelLabel, String callback) {
        CameraManager.showFullScreenCamera = true;
        _cameraManager.showCamera();
    }

    @JavascriptInterface
    public void launchReaderWithCancelV2(String title, String cancelLabel, String callback, String options) {
        CameraManager.showFullScreenCamera = true;
        _cameraManager.showCamera();
    }

}
