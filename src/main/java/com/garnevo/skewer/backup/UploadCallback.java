/*
 * Receives the outcome of Backup.upload: plain success or the failure.
 */
package com.garnevo.skewer.backup;

import com.garnevo.skewer.exception.XflagException;

public interface UploadCallback {
    void onSuccess();
    void onFail(XflagException exception);
}
