package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;

/**
 * Stand-in for Firebase ML Vision, which is not served and whose detection runs inside Google
 * Play services: its barcode detector hands on to ZXing.
 */
public class FirebaseVision {

    public static FirebaseVision getInstance() {
        return new FirebaseVision();
    }

    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        return new FirebaseVisionBarcodeDetector();
    }
}
