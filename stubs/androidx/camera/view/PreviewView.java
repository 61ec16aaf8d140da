package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.Preview;

/**
 * Stand-in for CameraX's PreviewView (see androidx.camera.core.CameraX): a plain view, as there
 * is no camera picture.
 */
public class PreviewView extends View implements Preview.SurfaceProvider {

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getPreviewSurfaceProvider() {
        return this;
    }
}
