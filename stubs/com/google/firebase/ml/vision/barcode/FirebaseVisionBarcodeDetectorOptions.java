package com.google.firebase.ml.vision.barcode;

/**
 * Stand-in for Firebase ML Vision's detector options (see FirebaseVision): the stand-in's
 * detector reads QR codes, the one format the app asks for.
 */
public class FirebaseVisionBarcodeDetectorOptions {

    public static class Builder {
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions();
        }
    }
}
