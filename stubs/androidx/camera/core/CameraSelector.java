package androidx.camera.core;

/**
 * Stand-in for CameraX's CameraSelector (see CameraX): there is one camera, the stand-in.
 */
public class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;

    public static class Builder {
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
