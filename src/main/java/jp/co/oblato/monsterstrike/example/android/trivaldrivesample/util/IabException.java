package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult.
 */
public class IabException extends Exception {
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Has no cause, so getCause() returns null.
     */
    private IabException(IabResult r) {
        this(r, null);
    }
    
    private IabException(IabResult r, Exception cause) {
        // getMessage() returns the result's message, so the exception and getResult() report the
        // same text.
        super(r.message, cause);
        result = r;
    }

    /** Returns the IabResult associated with this exception. */
    public IabResult getResult() { return result; }
}
