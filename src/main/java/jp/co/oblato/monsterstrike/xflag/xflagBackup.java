/*
 * Bridges native game code to an account and backup SDK: native methods supply configuration such
 * as environment, client ID, secret and invitation ID, and receive results through the
 * finishedWith callbacks. The constructor must run before any static method, because it stores the
 * context and handler in static fields and initializes the account provider they all use. login,
 * getLoginEmail, backup and restore each start an asynchronous operation and report back through
 * finishedWithAuth, finishedWithUpload or finishedWithDownload. onActivityResult forwards activity
 * results to the account provider.
 */
package jp.co.oblato.monsterstrike.xflag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.garnevo.skewer.account.XflagAccount;
import com.garnevo.skewer.account.XflagAccountProvider;
import com.garnevo.skewer.backup.Backup;
import com.garnevo.skewer.backup.DownloadCallback;
import com.garnevo.skewer.backup.UploadCallback;
import com.garnevo.skewer.exception.XflagException;
import com.garnevo.skewer.net.Environment;
import com.garnevo.skewer.token.XflagTokenException;

import permissions.dispatcher.NeedsPermission;

/**
 * Bridge of Xflag function.
 */
public class xflagBackup {
    private static final int REQUEST_CODE = 100;
    private static final String TAG = "XflagBackup";

    // RESULT CODE
    static final int SAVE_LOAD_SUCCESS = 0;
    static final int SAVE_OPEN = 1;
    static final int SAVE_COMMIT_AND_CLOSE = 2;
    static final int SAVE_POST_EXECUTE = 3;
    static final int LOAD_OPEN = 4;
    static final int LOAD_NODATA = 5;
    static final int LOAD_EXCEPTION = 6;
    /**
     * Passed as the code argument of the upload and download failure reports.
     */
    static final int SAVE_LOAD_UNNOWN = 99;
    static final int REQUEST_RESOLVE_XFLAG_LOGIN = 0x1b58;
    static final int REQUEST_RESOLVE_XFLAG_BACUP = 0x1b59;

    // DUMMY ERROR CODE
    static final int DUMMY_ERROR_CODE_CANCEL = -100;
    /**
     * Sent to finishedWithAuth in place of an SDK error code: CANCEL when login is cancelled,
     * NO_ACCUNT when getLoginEmail finds no account.
     */
    static final int DUMMY_ERROR_CODE_NO_ACCUNT = -101;

    /**
     * Implemented in native code; this group supplies configuration read by the constructor,
     * isXFPEnvironment and backup.
     */
    public static native int getXFPEnvironment();
    public static native String getClientId();
    public static native String getRedirectUrl();
    public static native byte[] getXFPSecret();
    public static native String getinvitationId();
    public static native boolean isUseingSavedGames();

    public static native void xflagGameConnector();

    /**
     * Native result sinks; each asynchronous operation here ends in exactly one of these calls.
     */
    public static native void finishedWithAuth(boolean result, String email, int error_code);
    public static native void finishedWithDelete(int error_code);
    public static native void finishedWithUpload(boolean result, int error_code, int open_state, String error_message);
    public static native void finishedWithDownload(boolean result, byte[] load_data, int size, int open_state, String error_message);

    public static native String makeSnapshotName();

    private static xflagBackup mClass;

    /**
     * Created by the constructor on the calling thread's Looper; getLoginEmail posts to it.
     */
    static Handler mHandler;

    private static Context mContext;
    static XflagAccountProvider accountProvider;

    /**
     * Each construction overwrites the static context and handler and re-initializes the account
     * provider.
     */
    public xflagBackup(Context context) {

        mContext = context;
        mClass = this;
        mHandler = new Handler();

        // for Xflag
        if (isXFPEnvironment()) {
            // An environment value of 1 selects staging and any other value selects production;
            // the endpoint is set before the provider is initialized.
            Environment.setEndpoint(Environment.Endpoint.STAGING);
        } else {
            Environment.setEndpoint(Environment.Endpoint.PRODUCTION);
        }
        // The client ID and secret come from native code; the resulting singleton is cached in a
        // static field for the static methods.
        XflagAccountProvider.init(mContext, new XflagAccountProvider.ClientInfo(getClientId(), getXFPSecret()));
        accountProvider = XflagAccountProvider.getInstance();

    }

    private static boolean isXFPEnvironment() {
        return (1 == getXFPEnvironment());
    }

    void logout() {
        accountProvider.logout();
    }

    /**
     * Synchronous check: any non-null account counts as logged in.
     */
    public static boolean isLogin() {
        final XflagAccount account = accountProvider.getAccount();
        if (account == null) {
            return false;
        }

        return true;
    }

    public static void getLoginEmail() {
        // After a 1000 ms delay on mHandler, the current account is reported; with no account the
        // result is false with an empty email and NO_ACCUNT.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final XflagAccount account = accountProvider.getAccount();
                if (account == null) {
                    finishedWithAuth(false, "", DUMMY_ERROR_CODE_NO_ACCUNT);
                    return;
                }
                finishedWithAuth(true, account.getLoginEmail(), 0);
            }
        }, 1000);

    }

    @NeedsPermission
    public static void login() {
        // mContext must be an Activity here, otherwise the cast throws ClassCastException.
        accountProvider.login2((Activity)mContext, new XflagAccountProvider.AuthenticatorCallback() {
            @Override
            public void onSuccess(XflagAccount account) {
                final String email = account.getLoginEmail();
                finishedWithAuth(true, email, 0);
            }

            @Override
            public void onFail(XflagTokenException e) {
                // Failure forwards the SDK's own error code with an empty email.
                finishedWithAuth(false, "", e.getErrorCode());
            }

            @Override
            public void onCancel() {
                finishedWithAuth(false, "", DUMMY_ERROR_CODE_CANCEL);
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Returns early when the provider consumed the result; no other request codes are handled
     * here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (accountProvider.onActivityResult(requestCode, resultCode, data)) {
            // Xflagからのresultは処理済み
            return;
        }
    }


    /**
     * Uploads data under the invitation ID from native code; success reports SAVE_LOAD_SUCCESS
     * with open_state 0 and an empty message.
     */
    static void backup(byte[] data) {
        final String invitationId = getinvitationId();

        new Backup().upload(data, invitationId, new UploadCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "upload success");
                finishedWithUpload(true, SAVE_LOAD_SUCCESS, 0, "");
            }

            @Override
            public void onFail(XflagException e) {
                Log.i(TAG, "upload failed: " + e.getErrorCode());
                // error_code receives SAVE_LOAD_UNNOWN and open_state receives e.getErrorCode().
                finishedWithUpload(false, SAVE_LOAD_UNNOWN, e.getErrorCode(), e.getMessage());
            }
        });
    }

    static void restore() {
        new Backup().download(new DownloadCallback() {
            @Override
            public void onSuccess(@NonNull final byte[] data) {
                Log.i(TAG, "download success");

                // The success result is posted to the main Looper, while the failure report below
                // is made on whatever thread runs the callback.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishedWithDownload(true, data, SAVE_LOAD_SUCCESS, 0, "");
                    }
                });
            }

            @Override
            public void onFail(XflagException e) {
                Log.i(TAG, "download failed: " + e.getErrorCode());
                // Failure passes an empty array rather than null, with SAVE_LOAD_UNNOWN in the
                // size slot and e.getErrorCode() as open_state.
                finishedWithDownload(false, "".getBytes(), SAVE_LOAD_UNNOWN, e.getErrorCode(), e.getMessage());
            }
        });
    }
}
