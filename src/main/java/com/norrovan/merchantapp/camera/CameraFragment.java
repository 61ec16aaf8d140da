/*
 * Hosts a camera viewfinder and feeds front-camera frames to a QR analyzer. When the view is
 * created, the fragment inflates the camera layout and asks CameraX for the process camera
 * provider. Once the provider is ready, it binds the camera unless the fragment is hidden.
 * bindPreview clears earlier bindings, then binds a preview to the PreviewView and an
 * image-analysis use case whose analyzer reports decoded values to the callback given to
 * addQRCodeDecodedListener. That callback must be set before bindPreview runs, because the
 * analyzer is built with whatever the field holds at that moment.
 */
package com.norrovan.merchantapp.camera;

import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.norrovan.merchantapp.R;
import com.norrovan.merchantapp.util.MainThreadExecutor;

import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class CameraFragment extends Fragment implements LifecycleOwner {

    //-------------------------------------------------------------
    // Mark: - Members
    //-------------------------------------------------------------
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;
    /**
     * Handed to each new QRCodeAnalyzer when bindPreview runs, so replacing it later does not
     * reach an analyzer that is already bound.
     */
    private QRCodeAnalyzer.QRCodeAnalyzerCallback _callback;

    //-------------------------------------------------------------
    // Mark: - Lifecycle Methods
    //-------------------------------------------------------------
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The analyzer gets its barcode detector from FirebaseVision, which works through the
        // default FirebaseApp, so that app is set up before any binding can happen.
        FirebaseApp.initializeApp(getContext());

        previewView = view.findViewById(R.id.preview_view);
        // The provider arrives as a future. Binding waits in a listener that runs on the main
        // executor once the provider is ready, and binds only a camera that is shown.
        cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // CameraManager hides this fragment in its constructor, so at startup this check
                // usually skips binding and the camera stays off until showCamera binds it.
                if (!isHidden()) bindPreview(cameraProvider);

            } catch (ExecutionException | InterruptedException e) {
                // If the provider cannot be obtained, the failure is only logged and nothing is
                // bound here.
                Timber.e(e);
            }
        }, ContextCompat.getMainExecutor(getContext()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is not attached to the container here because the fragment manager attaches it.
        return inflater.inflate(R.layout.camera_layout, container, false);
    }

    //-------------------------------------------------------------
    // Mark: - Package Methods
    //-------------------------------------------------------------
    void addQRCodeDecodedListener(QRCodeAnalyzer.QRCodeAnalyzerCallback callback) {
        _callback = callback;
    }

    /**
     * Runs on the calling thread and is also called by CameraManager.showCamera with the provider
     * from cameraProviderFuture. Any exception, such as having no front-facing camera, is caught
     * and logged, and whatever was bound before the failure stays bound.
     */
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        try {
            // A second call replaces the use cases that an earlier one bound.
            cameraProvider.unbindAll();
            Preview preview = new Preview.Builder()
                    .setTargetName("Preview")
                    .build();

            // Map the preview to the viewfinder
            preview.setSurfaceProvider(previewView.getPreviewSurfaceProvider());

            // Camera selector use case
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                    .build();

            // Both use cases follow this fragment's lifecycle, so CameraX stops and starts them
            // with it.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview);

            // Image analysis use case
            Size targetResolution = new Size(640, 480);

            // On API 28 and above the analysis asks for 720x480, and below that for 640x480. These
            // are target sizes, and CameraX picks a supported resolution near them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                targetResolution = new Size(720, 480);
            }

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer still holds one open.
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                    .setTargetResolution(targetResolution)
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build();
            // Each bind builds a fresh analyzer, so its skip counter starts from zero again.
            imageAnalysis.setAnalyzer(new MainThreadExecutor(), new QRCodeAnalyzer(getContext(), _callback));

            // Bind use cases to camera
            cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);

        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
