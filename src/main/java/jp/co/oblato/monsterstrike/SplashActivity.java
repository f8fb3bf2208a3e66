/*
 * Shows a splash layout, then hands off to the main game activity once enough memory is free. If
 * memory is short, onCreate shows a dialog whose button rechecks after one second and reopens the
 * dialog until the check passes. onStart normally posts a one-second delayed launch that onStop
 * cancels, and it can play an opening video first when videoEnabled is set. The static memoryOk
 * flag connects these paths.
 */
package jp.co.oblato.monsterstrike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import jp.co.oblato.monsterstrikeUS.R;

public class SplashActivity extends Activity
{
    static boolean memoryOk = true;

    private static SplashActivity activity = null;
    private static boolean videoStarted = false;
    private static boolean videoEnabled = false;

    /**
     * Kept as a field so onStop can cancel the delayed launch that onStart posts on it.
     */
    private final Handler startHandler = new Handler();

    /**
     * Java heap in use, plus native heap allocated, plus a 20 MiB margin must not exceed the VM's
     * maximum heap. For example, 100 MiB Java plus 40 MiB native plus 20 MiB gives 160 MiB, which
     * passes only if maxMemory is at least 160 MiB.
     */
    static boolean checkMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        long treeMapAllocatedMemory = runtime.totalMemory() - runtime.freeMemory();
        long requestAllocatedMemory = Debug.getNativeHeapAllocatedSize() + treeMapAllocatedMemory + 20 * 1024 * 1024;
        return requestAllocatedMemory <= runtime.maxMemory();
    }

    /**
     * Texts come from string resources. The button waits a second and rechecks memory. It then
     * either starts MonsterStrike after another second and finishes, or shows this dialog again,
     * so the user retries until the check passes.
     */
    protected final void showLowMemoryDialog()
    {
        String strTitle = this.getText(R.string.SplashStartMemoryMin_title).toString();
        String strMsg = this.getText(R.string.SplashStartMemoryMin_body).toString();
        String strButton = this.getText(R.string.SplashStartMemoryMin_button).toString();

        // The alert Dialog.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(strTitle);
        alertDlg.setMessage(strMsg);
        alertDlg.setPositiveButton (strButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                SplashActivity.memoryOk = SplashActivity.checkMemory();
                                if (SplashActivity.memoryOk)
                                {
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            startActivity(new Intent(SplashActivity.this, MonsterStrike.class));
                                            finish();
                                        }
                                    }, 1000);
                                }
                                else
                                {
                                    showLowMemoryDialog();
                                }
                            }
                        }, 1000);
                    }
                }
        );

        // Skipped while the activity is finishing, so no dialog attaches to a window that is being
        // torn down.
        if (false == isFinishing()) {
            alertDlg.create().show();
        }
    }

    /**
     * Reuses the intent that launched the splash, retargeted at MonsterStrike, so its extras and
     * data carry over. It starts at once, with no delay.
     */
    public final void startMonsterStrike()
    {
        Intent i = getIntent();
        i.setClass(SplashActivity.this, MonsterStrike.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // メモリチェック
        SplashActivity.memoryOk = SplashActivity.checkMemory();
        if (!SplashActivity.memoryOk)
        {
            showLowMemoryDialog();
        }
        
        Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // スプラッシュ画面をセット
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float displayAsepct = 0;
        // Height over width. For example, 1920 by 1080 gives about 1.78, above 1.5, so the window
        // is forced not full screen. A 1280 by 1024 display gives 1.25 and goes full screen.
        displayAsepct = (float)(disp.getHeight())/(float)(disp.getWidth());
        if(displayAsepct > 1.5f){
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }else{
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.splash);
        activity = this;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        try
        {
            if (videoEnabled)
            {
                // When MonsterStrike.mContext is already set, the video is skipped and the game
                // starts at once.
                if (null != MonsterStrike.mContext)
                {
                    startMonsterStrike();
                }
                else
                {
                    //動画再生開始
                    try
                    {
                        if (false == SplashActivity.videoEnabled)
                        {
                            // 動画再生が禁止の場合は即ゲーム開始
                            startMonsterStrike();
                        }
                        else
                        {
                            //再生開始のために広くVideoViewのURIをセット
                            VideoView movie = null;
                            movie.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.opening));
                            movie.setTag("VideoViewTitleMV");
                            movie.setId(99999);
                            // Both completion and a playback error lead to the same hand-off.
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog of its own.
                            movie.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    startMonsterStrike();
                                }
                            });

                            movie.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                                    startMonsterStrike();
                                    return true;
                                }
                            });

                            movie.start();
                        }
                    }
                    catch (Exception e)
                    {
                        // エラーが出た場合は動画再生を中止
                        startMonsterStrike();
                    }
                }
            }
            else
            {
                // When memory is low nothing starts here; the dialog's retry loop starts the game.
                // onStop cancels a start still pending, and the next onStart posts it again.
                if (memoryOk)
                {
                    // Uses a fresh Intent, so unlike startMonsterStrike this path does not forward
                    // the launching intent's extras.
                    startHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this, MonsterStrike.class));
                            finish();
                        }
                    }, 1000);
                }
            }
        }
        catch (Exception e)
        {
            // エラーが出た場合は動画再生を中止
            startMonsterStrike();
        }
    }

    @Override
    protected void onStop()
    {
        // Clears every pending callback on this handler, which here is the delayed launch. The
        // low-memory dialog posts on its own handlers, so its retry loop keeps running.
        startHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    public static class ResizedVideoView
    extends VideoView
    {

        protected ResizedVideoView()
        {
            super(null);
        }
    }
}
