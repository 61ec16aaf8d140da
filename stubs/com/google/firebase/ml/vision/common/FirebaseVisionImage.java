/*
 * Copies the first image plane, stepping by row and pixel stride, into a packed width-by-height
 * array; unlike Firebase ML Vision, it ignores rotation.
 */
package com.google.firebase.ml.vision.common;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Stand-in for Firebase ML Vision's image (see com.google.firebase.ml.vision.FirebaseVision):
 * the luminance (Y plane) of a camera frame.
 */
public class FirebaseVisionImage {

    public final byte[] luminance;
    public final int width;
    public final int height;

    private FirebaseVisionImage(byte[] luminance, int width, int height) {
        this.luminance = luminance;
        this.width = width;
        this.height = height;
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luminance = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                luminance[row * width + column] = buffer.get(row * plane.getRowStride() + column * plane.getPixelStride());
            }
        }
        return new FirebaseVisionImage(luminance, width, height);
    }
}
