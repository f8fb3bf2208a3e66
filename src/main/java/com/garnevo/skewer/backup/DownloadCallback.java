/*
 * Receives the result of Backup.download: the downloaded bytes or the failure.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.NonNull;

import com.garnevo.skewer.exception.XflagException;

public interface DownloadCallback {
    void onSuccess(@NonNull byte[] bytes);
    void onFail(XflagException exception);
}
