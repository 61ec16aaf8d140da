/*
 * Connects the camera fragment to the web view. The constructor registers itself as the fragment's
 * QR callback, records the container's layout size and hides the camera. showCamera may stretch
 * the container to full screen, binds the camera and then shows the fragment 300 ms later.
 * hideCamera hides the fragment, restores the recorded size, hides the cancel button and unbinds
 * CameraX. QRDetected passes each decoded value to one of two JavaScript functions, chosen by the
 * static showFullScreenCamera flag, which callers set before calling showCamera.
 */
package com.norrovan.merchantapp.camera;

import android.content.Context;
import android.os.Handler;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraX;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.norrovan.merchantapp.MainActivity;
import com.norrovan.merchantapp.R;
import com.norrovan.merchantapp.TMWebView;

import org.json.JSONObject;

import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class CameraManager implements QRCodeAnalyzer.QRCodeAnalyzerCallback {

    //-------------------------------------------------------------
    // Mark: - Public Members
    //-------------------------------------------------------------
    public static boolean showFullScreenCamera = false;

    //-------------------------------------------------------------
    // Mark: - Private Members
    //-------------------------------------------------------------
    private FragmentManager fragmentManager;
    private CameraFragment cameraFragment;
        private Context _context;
    /**
     * Holds the container's layout width and height at construction. These may be MATCH_PARENT or
     * WRAP_CONTENT constants rather than pixels, and hideCamera writes them back to undo full
     * screen.
     */
    private Size _cameraSize;
    /**
     * The page that receives scan results. setWebView can swap it after construction.
     */
    private TMWebView _webApp;

    //-------------------------------------------------------------
    // Mark: - Constructor
    //-------------------------------------------------------------
    public CameraManager(FragmentManager fragmentManager,
                         CameraFragment cameraFragment,
                         Context ctx,
                         TMWebView tmWebView) {
        this.fragmentManager = fragmentManager;
        this.cameraFragment = cameraFragment;
        _webApp = tmWebView;
                _context = ctx;

        // The listener is registered before any bind, since bindPreview passes the current
        // callback into the analyzer it creates.
        this.cameraFragment.addQRCodeDecodedListener(this);

                // The context must be a MainActivity, and the same cast is repeated in every UI
                // step below.
                FragmentContainerView cameraFragmentContainer = ((MainActivity)_context).findViewById(R.id.camera_fragment);
                ViewGroup.LayoutParams layout = cameraFragmentContainer.getLayoutParams();
                _cameraSize = new Size(layout.width, layout.height);

                // The camera starts hidden, before the fragment's provider listener can bind it.
                hideCamera();
                // Runs the hide transaction now instead of later, so isHidden() is already true
                // when the fragment's provider listener checks it.
                fragmentManager.executePendingTransactions();
    }

    //-------------------------------------------------------------
    // Mark: - Public Methods
    //-------------------------------------------------------------
    public void setWebView(TMWebView view) {
        _webApp = view;
    }

    public void hideCamera() {
        try {
            // A failed commit is logged at info level, and the layout restore and unbind below
            // still run.
            fragmentManager.beginTransaction().hide(cameraFragment).commit();
        } catch (Exception e) {
            Timber.i(e);
        }

        try {
            ((MainActivity)_context).runOnUiThread(()->{
                // Restore the original camera size
                if (_cameraSize != null) {
                    // Only runs once _cameraSize is set. The constructor sets it before its own
                    // call to hideCamera, so the call from the constructor also restores the size.
                    FragmentContainerView cameraFragmentContainer = ((MainActivity) _context).findViewById(R.id.camera_fragment);
                    ViewGroup.LayoutParams params = cameraFragmentContainer.getLayoutParams();
                    params.width = _cameraSize.getWidth();
                    params.height = _cameraSize.getHeight();

                    cameraFragmentContainer.setLayoutParams(params);
                }

                ((MainActivity) _context).findViewById(R.id.cancelbtn).setVisibility(View.INVISIBLE);
                                // Releases the use cases bound by bindPreview, so no frames reach
                                // the analyzer while the camera is hidden.
                                CameraX.unbindAll();
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The resizing and binding are posted to the UI thread, and showing the fragment is delayed
     * 300 ms on a Handler bound to the calling thread's looper. The calling thread must therefore
     * have a looper.
     */
    public void showCamera() {
                ((MainActivity)_context).runOnUiThread(() -> {
                        // Outside full-screen mode the container keeps its current size and the
                        // cancel button stays hidden.
                        if (CameraManager.showFullScreenCamera) {
                                FragmentContainerView cameraFragmentContainer = ((MainActivity) _context).findViewById(R.id.camera_fragment);
                                ViewGroup.LayoutParams params = cameraFragmentContainer.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;

                                cameraFragmentContainer.setLayoutParams(params);
                                ((MainActivity) _context).findViewById(R.id.cancelbtn).setVisibility(View.VISIBLE);
                        }

            try {
                // get() blocks until the provider is ready. cameraProviderFuture is only assigned
                // in the fragment's onViewCreated, so the fragment's view must exist before this
                // runs.
                ProcessCameraProvider cameraProvider = cameraFragment.cameraProviderFuture.get();
                cameraFragment.bindPreview(cameraProvider);
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

        // Show the fragment after a short delay
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // Showing the fragment after 300 ms gives the posted bind a head start.
            fragmentManager.beginTransaction().show(cameraFragment).commit();
        }, 300);
    }

    //-------------------------------------------------------------
    // Mark: - QRCodeAnalyzerCallback
    //-------------------------------------------------------------
    @Override
    public void QRDetected(String value) {
        // A value containing a quote, such as a"b, becomes "a\"b" after quoting, so the page
        // receives the call qrScanned("a\"b").
        Timber.d("decoded value: " + value);
                // Quote and escape the scanned value so it stays a JS string literal. evaluateJavascript
                // runs the script as given, where a javascript: URL would be percent-decoded first.
                String jsValue = JSONObject.quote(value);
                if (CameraManager.showFullScreenCamera) {
                        _webApp.evaluateJavascript("qrServiceScanComplete(" + jsValue + ")", null);
                        // Leaving full screen and hiding after delivery end a full-screen scan after one code.
                        CameraManager.showFullScreenCamera = false;
                        hideCamera();
                } else {
                        _webApp.evaluateJavascript("qrScanned(" + jsValue + ")", null);
                }
    }
}
