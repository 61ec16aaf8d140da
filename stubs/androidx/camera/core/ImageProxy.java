package androidx.camera.core;

import android.media.Image;

/**
 * Stand-in for CameraX's ImageProxy (see CameraX): a camera frame.
 */
public interface ImageProxy extends AutoCloseable {

    Image getImage();

    @Override
    void close();
}
