/*
 * Tests the QR camera path by feeding synthetic frames through CameraX.deliver to whatever
 * analyzer is currently bound, then checking what the page receives. The framed reader sends
 * qrScanned calls. The full-screen reader sends a single qrServiceScanComplete and then closes.
 * Frames have no effect while the camera is hidden. Turning the display over sends
 * onTabletFlipped. frame builds each image from a ZXing-encoded code, and deliverEleven sends
 * enough frames for one of them to be analyzed.
 */
package com.norrovan.merchantapp.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.Image;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.camera.core.CameraX;
import androidx.camera.core.ImageProxy;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrovan.merchantapp.Host;
import com.norrovan.merchantapp.MainActivity;
import com.norrovan.merchantapp.R;
import com.norrovan.merchantapp.javascriptBindings.JSReaderManagerAgent;
import com.norrovan.merchantapp.javascriptBindings.QRReaderAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Frames are SIZE pixels square, with one luminance byte per pixel and no row padding.
     */
    private static final int SIZE = 240;

    private MainActivity main;
    private ShadowWebView page;
    private Sensor accelerometer;

    @Before
    public void start() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before startMain, so it is already present when the activity
        // sets up.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        main = Host.startMain(null);
        page = shadowOf((WebView) main.findViewById(R.id.tapmangoweb));
    }

    /** A camera frame whose luminance holds the QR code of text, or nothing when text is null. */
    static ImageProxy frame(String text) throws Exception {
        byte[] luminance = new byte[SIZE * SIZE];
        // Every pixel starts white (255); a null text leaves the frame with no code.
        Arrays.fill(luminance, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
            for (int i = 0; i < luminance.length; i++) {
                // Index i maps to column i % SIZE and row i / SIZE, so with SIZE 240 byte 241 is
                // x=1, y=1; each set module becomes black (0).
                if (code.get(i % SIZE, i / SIZE)) luminance[i] = 0;
            }
        }
        // A single plane with row stride SIZE and pixel stride 1 describes the array as tightly
        // packed rows.
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return SIZE; }
            public int getPixelStride() { return 1; }
            // Each call wraps the same array afresh, so every reader starts at position 0.
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(luminance); }
        };
        Image image = new Image() {
            public int getFormat() { return 35; }
            public int getWidth() { return SIZE; }
            public int getHeight() { return SIZE; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[]{plane}; }
            public void close() { }
        };
        return new ImageProxy() {
            public Image getImage() { return image; }
            public void close() { }
        };
    }

    private void deliverEleven(String text) throws Exception {
        // Eleven frames are sent because the analyzer looks only at every eleventh frame, as the
        // analyzer test shows.
        for (int i = 0; i < 11; i++) {
            CameraX.deliver(frame(text));
        }
        // Runs the analysis and any resulting page call that were queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean cameraShown() {
        // Advances the clock by 300 ms first, so any delayed show or hide work has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment camera = main.getSupportFragmentManager().findFragmentById(R.id.camera_fragment);
        return !camera.isHidden();
    }

    @Test
    public void thePageShowsTheCameraInItsFrameAndGetsTheCode() throws Exception {
        QRReaderAgent reader = (QRReaderAgent) page.getJavascriptInterface("_QRReader");
        deliverEleven("A-0");
        // Before the page asks for the camera, frames reach no reader and no script is evaluated.
        assertNull(page.getLastEvaluatedJavascript());
        reader.show("0", "0", "320", "240");
        assertTrue(cameraShown());
        // The framed reader keeps the cancel button hidden; in this test only the full-screen
        // reader shows it.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cancelbtn).getVisibility());

        deliverEleven("A-1");
        assertEquals("qrScanned(\"A-1\")", page.getLastEvaluatedJavascript());

        deliverEleven("say \"hi\"");
        // Quotes inside the code are backslash-escaped within the qrScanned string literal.
        assertEquals("qrScanned(\"say \\\"hi\\\"\")", page.getLastEvaluatedJavascript());

        deliverEleven(null);
        // A frame with no code sends nothing, so the last call stays as it was.
        assertEquals("qrScanned(\"say \\\"hi\\\"\")", page.getLastEvaluatedJavascript());

        reader.hide();
        assertFalse(cameraShown());
    }

    @Test
    public void theFullScreenReaderHandsOneCodeToThePageOrIsCancelled() throws Exception {
        JSReaderManagerAgent reader = (JSReaderManagerAgent) page.getJavascriptInterface("QRReaderAgent");
        View container = main.findViewById(R.id.camera_fragment);
        // The container's width is saved here so the test can check it is restored after the
        // full-screen scan.
        int width = container.getLayoutParams().width;
        reader.launchReader("Scan", "done");
        assertTrue(cameraShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cancelbtn).getVisibility());
        // The full-screen reader stretches the camera container to the parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);

        deliverEleven("A-1");
        assertEquals("qrServiceScanComplete(\"A-1\")", page.getLastEvaluatedJavascript());
        // One code ends the full-screen scan: the camera hides, the cancel button hides, and the
        // container width goes back to what it was.
        assertFalse(cameraShown());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cancelbtn).getVisibility());
        assertEquals(width, container.getLayoutParams().width);
        ((QRReaderAgent) page.getJavascriptInterface("_QRReader")).show("0", "0", "320", "240");
        // CameraX.bind rejects a second use case of the same kind, so the framed reader working
        // here shows the full-screen reader's use cases were unbound.
        deliverEleven("A-2");
        assertEquals("qrScanned(\"A-2\")", page.getLastEvaluatedJavascript());

        reader.launchReader("Scan", "done");
        assertTrue(cameraShown());
        // Cancel closes the full-screen reader without a result.
        main.findViewById(R.id.cancelbtn).performClick();
        assertFalse(cameraShown());
        deliverEleven("B-2");
        // Frames sent after cancel reach no reader, so the last script is still the one for A-2.
        assertEquals("qrScanned(\"A-2\")", page.getLastEvaluatedJavascript());
    }

    @Test
    public void theAnalyzerLooksAtEveryEleventhFrame() throws Exception {
        List<String> codes = new ArrayList<>();
        // codes::add collects each decoded text, so the list shows exactly which frames were
        // decoded.
        QRCodeAnalyzer analyzer = new QRCodeAnalyzer(main, codes::add);
        for (int i = 0; i < 22; i++) {
            analyzer.analyze(frame("frame " + i));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Of 22 frames numbered 0 to 21, only the 11th and 22nd (frame 10 and frame 21) are
        // decoded.
        assertEquals(Arrays.asList("frame 10", "frame 21"), codes);
    }

    @Test
    public void flippingTheTabletHidesTheCameraAndTellsThePage() {
        ((QRReaderAgent) page.getJavascriptInterface("_QRReader")).show("0", "0", "320", "240");
        assertTrue(cameraShown());
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);

        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        // With the display at rotation 270 and gravity along y, the page is told 'flipped' through
        // a loaded javascript: URL and the camera hides.
        assertEquals("javascript:onTabletFlipped('flipped');", page.getLastLoadedUrl());
        assertFalse(cameraShown());

        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        // With rotation 90 and gravity along x, the page is told 'natural'.
        assertEquals("javascript:onTabletFlipped('natural');", page.getLastLoadedUrl());
    }
}
