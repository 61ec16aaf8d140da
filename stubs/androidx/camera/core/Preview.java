package androidx.camera.core;

/**
 * Stand-in for CameraX's Preview (see CameraX): there is no camera picture to show.
 */
public class Preview {

    public interface SurfaceProvider {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Builder setTargetName(String name) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
