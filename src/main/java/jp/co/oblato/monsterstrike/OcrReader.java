/*
 * Runs a full-screen portrait camera preview with a dimming overlay and returns a CampaignCode
 * extra to the calling activity through setResult. onCreate first makes sure eng.traineddata is
 * copied to external storage, going through OcrReaderPermissionsDispatcher for the write
 * permission. It then builds the layout, whose surface callbacks open, start and release the
 * camera. A tap on the shoot area starts autofocus, whose callback asks for one preview frame, and
 * that frame finishes the activity with RESULT_OK. A tap on the cancel area finishes it with
 * RESULT_CANCELED. The camera field is shared by all these callbacks and is null whenever no
 * surface exists.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.oblato.monsterstrike.utils.CloseableUtil;

public class OcrReader extends Activity {
    /**
     * Shared by the surface, autofocus and touch handlers. It is null before the surface exists
     * and after it is destroyed, which onTouchEvent checks.
     */
    Camera camera;
    private FrameLayout rootLayout;
    private SurfaceView surfaceView;
    private OcrReaderOverlay overlay;
    /**
     * Blocks a second autofocus request. It is set by a shoot tap and not cleared again here, so
     * each activity instance focuses at most once.
     */
    private boolean focusing;

    /**
     * Evaluated once when the class loads; the training file ends up under its tessdata/
     * subfolder.
     */
    static final String learnDir = Environment.getExternalStorageDirectory() + "/learn/";

    private int screenWidth;
    private int screenHeight;
    /**
     * The smaller of the width and height ratios against a 640x1136 layout, used to place the
     * touch areas in onTouchEvent.
     */
    private float scale;
    private float density;


    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Camera.open() without an id opens the first back-facing camera, which is held until
            // surfaceDestroyed releases it.
            camera = Camera.open();
            try {
                camera.setDisplayOrientation(90); // to portrait
                // If attaching the holder fails, the error is only printed and surfaceChanged
                // still starts the preview.
                camera.setPreviewDisplay(holder);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            camera.stopPreview();
            camera.release();

            // Clearing the field makes onTouchEvent ignore taps once the camera is released.
            camera = null;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Runs after surfaceCreated has attached the display, so the preview starts only once
            // the surface has a size.
            camera.startPreview();
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The focus result is not checked: every completed focus requests exactly one frame,
            // which is delivered to previewCallback.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // The frame bytes are not read. Any delivered frame finishes the activity with
            // RESULT_OK and the fixed CampaignCode extra.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("CampaignCode", "012345678901234");
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);

            OcrReader.this.finish();
        }
    };

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies eng.traineddata from assets to learnDir/tessdata once. An existing file skips the
     * copy, and an IOException abandons it and its partial file without telling the user.
     */
    protected final void copyTrainingData() {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // tessdataフォルダ作成
            File dir = new File(learnDir + "tessdata/");
            if( ! dir.exists() ) {
                dir.mkdirs();
            }

            // 学習データのトレーニングファイル存在判定
            File file = new File(learnDir + "tessdata/eng.traineddata");
            if( file.exists() ) {
                // 存在する場合はコピー処理を飛ばす
                return;
            }

            showToast("学習データを準備しています...");

            // ※学習データはAssetsフォルダに事前に置いておく
            // 学習データコピー
            in = getResources().getAssets().open("eng.traineddata");
            // Append mode starts from an empty file here, because the existence check above has
            // already returned for any existing file.
            out = new FileOutputStream(learnDir + "tessdata/eng.traineddata", true);
            byte[] buff = new byte[1024];
            int readlen;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // readlen bytes actually filled.
            while((readlen = in.read(buff)) >= 0) {
                out.write(buff, 0, readlen);
            }
            out.flush();

        } catch(IOException e) {
            // A partial copy is removed, so that the next run copies again.
            new File(learnDir + "tessdata/eng.traineddata").delete();
            return;
        } finally {
            // Runs on every exit, including the early return for an existing file, while both
            // streams are still null.
            CloseableUtil.close(in);
            CloseableUtil.close(out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assetsからexternal(SDカード)に学習データをコピー
        OcrReaderPermissionsDispatcher.checkWriteStorage(OcrReader.this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which comes at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        float scaleX = screenWidth / 640.f;
        float scaleY = screenHeight / 1136.f;

        // Example: a 1080x1920 screen gives scaleX 1.6875 and scaleY about 1.690, so scale is
        // 1.6875, the ratio that keeps the 640x1136 layout inside both dimensions.
        scale = (scaleX > scaleY) ? scaleY : scaleX;
        density = metrics.density;

        rootLayout = new FrameLayout(this);
        surfaceView = new SurfaceView(this);

        // The overlay is added after the SurfaceView, so the FrameLayout draws it on top of the
        // preview.
        overlay = new OcrReaderOverlay(this, screenWidth, screenHeight);

        // イベント設定
        surfaceView.getHolder().addCallback(surfaceCallback);

        // FrameLayoutにSurfaceViewとOverlayを追加
        rootLayout.addView(surfaceView);
        rootLayout.addView(overlay);

        setContentView(rootLayout);

        focusing = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to OcrReaderPermissionsDispatcher
        OcrReaderPermissionsDispatcher.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (camera != null) {
            if (e.getAction() == MotionEvent.ACTION_DOWN && !focusing) {
                // Both buttons share one row: y from 800*scale for (int)(96*scale) pixels. At
                // scale 1.6875 that is 1350 up to 1512.
                if(e.getY() >= 800.0f * scale && e.getY() < 800.0f * scale + (int) (64.0f * scale * 1.5f)) {
                    // Shoot area: x from 100*scale for (int)(192*scale) pixels, which is 168.75 up
                    // to 492.75 at scale 1.6875. focusing blocks repeat taps until the frame ends
                    // the activity.
                    if (e.getX() >= 100.0f * scale && e.getX() < 100.0f * scale + (int) (128.0f * scale * 1.5f)) {
                        focusing = true;
                        camera.autoFocus(autoFocusCallback);
                        showToast("撮影");
                    }
                    // Cancel area, 675 up to 999 at the same scale. It finishes with
                    // RESULT_CANCELED and the zero-filled CampaignCode.
                    if (e.getX() >= 400.0f * scale && e.getX() < 400.0f * scale + (int) (128.0f * scale * 1.5f)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("CampaignCode", "000000000000000");
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_CANCELED, intent);

                        OcrReader.this.finish();
                    }
                }
            }
        }

        // Every touch is reported as consumed, including touches outside both areas and touches
        // while the camera is null.
        return true;
    }
}
