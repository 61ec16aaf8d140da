package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CameraX (androidx.camera), which the registries don't serve in the form the app
 * calls, and whose camera is a device this machine lacks. It holds the use cases bound now;
 * deliver does the camera's part.
 */
public final class CameraX {

    private static final List<Object> bound = new ArrayList<>();

    /** Like the camera, takes one use case of each kind at a time. */
    public static void bind(Object... useCases) {
        for (Object useCase : useCases) {
            for (Object other : bound) {
                if (other.getClass() == useCase.getClass()) {
                    throw new IllegalArgumentException(useCase.getClass().getSimpleName() + " is bound already");
                }
            }
            bound.add(useCase);
        }
    }

    public static void unbindAll() {
        bound.clear();
    }

    /** The camera's part: hands a frame to each analyzer bound now, on its executor. */
    public static void deliver(ImageProxy frame) {
        for (Object useCase : new ArrayList<>(bound)) {
            if (useCase instanceof ImageAnalysis) {
                ImageAnalysis analysis = (ImageAnalysis) useCase;
                analysis.executor.execute(() -> analysis.analyzer.analyze(frame));
            }
        }
    }
}
