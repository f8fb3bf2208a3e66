/*
 * Exercises the OcrReader activity under Robolectric. openReader builds the activity and replays
 * the surface callbacks so its camera preview runs. tap converts a point given in 640x1136 layout
 * units to screen pixels and sends a press, after which the camera shadow delivers the focus and
 * preview callbacks. The tests check the result code and extra the activity finishes with, and
 * that copying the training data writes the asset byte for byte under learnDir.
 */
package jp.co.oblato.monsterstrike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OcrReaderTest {

    /** Opens the reader with its camera preview running, as when its surface appears. */
    private static OcrReader openReader() {
        OcrReader reader = Robolectric.buildActivity(OcrReader.class).setup().get();
        // The content view's first child is the root layout, and the root's first child is the
        // camera surface; these lookups depend on that child order.
        ViewGroup root = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView surface = (SurfaceView) root.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so each registered callback is called by hand with
        // a 640x1136 size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 1136);
        }
        return reader;
    }

    private static void tap(OcrReader reader, float x, float y) {
        DisplayMetrics metrics = new DisplayMetrics();
        reader.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Scale that fits 640x1136 inside the display while keeping its aspect. For example, a
        // 320x480 display gives min(0.5, 0.42) = 0.42, so layout point (100, 800) lands near pixel
        // (43, 339).
        float scale = Math.min(metrics.widthPixels / 640.f, metrics.heightPixels / 1136.f);
        // Only ACTION_DOWN is sent, so the reader has to act on the press alone for these tests to
        // pass.
        reader.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * scale + 1, y * scale + 1, 0));
    }

    @Test
    public void captureButtonFocusesAndNextFrameReturnsCode() {
        OcrReader reader = openReader();
        // The tap is followed by a successful focus callback and then one 4-byte preview frame,
        // after which the reader finishes with RESULT_OK and a 15-character CampaignCode.
        tap(reader, 100, 800);
        shadowOf(reader.camera).invokeAutoFocusCallback(true, reader.camera);
        shadowOf(reader.camera).invokePreviewCallback(new byte[4]);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("012345678901234", shadowOf(reader).getResultIntent().getStringExtra("CampaignCode"));
    }

    @Test
    public void cancelButtonReturnsCanceled() {
        OcrReader reader = openReader();
        // The press at (400, 800) finishes the activity with RESULT_CANCELED, with no camera
        // callback involved.
        tap(reader, 400, 800);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
        assertEquals(true, reader.isFinishing());
    }

    @Test
    public void trainingDataIsCopiedOnceWhenStorageIsGranted() throws Exception {
        // Storage permission is granted before the activity is built, so the copy runs with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OcrReader reader = Robolectric.buildActivity(OcrReader.class).setup().get();
        reader.copyTrainingData();
        byte[] asset;
        try (InputStream in = reader.getAssets().open("eng.traineddata")) {
            asset = in.readAllBytes();
        }
        // The copy at learnDir + tessdata/eng.traineddata must equal the bundled asset byte for
        // byte.
        assertArrayEquals(asset, Files.readAllBytes(new File(OcrReader.learnDir + "tessdata/eng.traineddata").toPath()));
    }
}
