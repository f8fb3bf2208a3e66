/*
 * A backup failure with a numeric code. This package uses 1, 2 and 201 to 206, and CloudStorage
 * retries only 203 and 206.
 */
package com.garnevo.skewer.backup;

import android.support.annotation.Keep;

import com.garnevo.skewer.exception.XflagException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class XflagBackupException extends XflagException {

    public XflagBackupException(@BackupErrorCode int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public XflagBackupException(@BackupErrorCode int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    /**
     * Source-only with no members, so it marks the parameters without restricting their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackupErrorCode {}
}
