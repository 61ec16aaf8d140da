package com.google.firebase.ml.vision.barcode;

/**
 * Stand-in for Firebase ML Vision's barcode (see FirebaseVision): a decoded code.
 */
public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;

    private final String displayValue;

    FirebaseVisionBarcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
