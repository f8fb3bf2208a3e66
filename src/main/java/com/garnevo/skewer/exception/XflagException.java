package com.garnevo.skewer.exception;

import android.support.annotation.Keep;

/**
 * Base of the SDK's errors: every failure carries an int error code besides its message or cause.
 */
@Keep
public class XflagException extends Exception {

    /**
     * Fixed at construction and never reassigned; any int is accepted, and getErrorCode returns it
     * unchanged.
     */
    private final int errorCode;

    public XflagException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public XflagException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
