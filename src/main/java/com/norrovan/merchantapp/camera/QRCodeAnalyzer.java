/*
 * Decodes QR codes from camera frames. analyze skips most frames using a counter. For each frame
 * it keeps, it wraps the media image for Firebase ML vision's barcode detector, which is limited
 * to the QR format, and passes the display value of the first barcode found to the callback. A
 * frame is closed by throttle when it is skipped, or by the completion listener once detection
 * finishes.
 */
package com.norrovan.merchantapp.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import timber.log.Timber;

public class QRCodeAnalyzer implements ImageAnalysis.Analyzer {

    /**
     * Implemented by CameraManager, which turns each value into a JavaScript call on the web view.
     */
    interface QRCodeAnalyzerCallback {
        void QRDetected(String value);
    }

    private QRCodeAnalyzerCallback _callback;
    /**
     * Counts the frames skipped since the last analyzed one and runs from 0 to 10.
     */
    private int count = 0;
    private Context _ctx;

    public QRCodeAnalyzer(Context ctx, QRCodeAnalyzerCallback callback) {
        _ctx = ctx;
        _callback = callback;
    }

    @SuppressLint("UnsafeExperimentalUsageError")
    @Override
    public void analyze(@NonNull ImageProxy image) {

        Timber.d("GOT IMAGE");

        // Returns early because throttle has already closed the skipped frame, so it must not be
        // closed again.
        if (throttle(image))
            return;


        @SuppressLint("UnsafeExperimentalUsageError") Image mediaImage = image.getImage();

        FirebaseVisionBarcodeDetectorOptions options =
                        new FirebaseVisionBarcodeDetectorOptions.Builder()
                                        .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                                        .build();

        // A detector with QR-only options is requested for every frame that gets analyzed.
        FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance()
                        .getVisionBarcodeDetector(options);

        // The rotation is given as 0, so the frame is analyzed without being rotated.
        FirebaseVisionImage firebaseImage = FirebaseVisionImage.fromMediaImage(mediaImage, 0);

        detector.detectInImage(firebaseImage)
                        .addOnSuccessListener(barcodes -> {

                                // An empty result reports nothing, and when several codes are
                                // found only the first is reported.
                                if (barcodes.size() > 0) {
                                        FirebaseVisionBarcode code = barcodes.get(0);
                                        Timber.i("barcode value: " + code.getDisplayValue());
                                        _callback.QRDetected(code.getDisplayValue());
                                }
                        })
                        // Closing the frame once detection is done with it lets CameraX deliver the
                        // next one. Under KEEP_ONLY_LATEST, an open frame would stall analysis.
                        .addOnCompleteListener(task -> image.close());
    }

    // Skips frames, analyzing only every eleventh one
    private boolean throttle(final ImageProxy image) {
        // Frames one to ten take count from 0 up to 10 and are closed unread. Frame eleven sees
        // 10, resets it to 0 and goes on to analysis.
        if (count < 10) {
            image.close();
            count++;
            return true;
        }

        count = 0;
        return false;
    }
}
