package jp.co.oblato.monsterstrike.example.android.trivaldrivesample.util;

/**
 * The outcome of a billing operation: the store's response code (0 is success; IabHelper's own
 * errors are -1001 and below) and a message.
 */
public class IabResult {
    /**
     * Compared with BILLING_RESPONSE_RESULT_OK in isSuccess; any other code, including IabHelper's
     * own, is a failure.
     */
    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message becomes the code's description alone; otherwise the description
        // is appended, e.g. "x" becomes "x (response: " + description + ")".
        this.message = message == null || message.trim().isEmpty()
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() { return response; }
    public boolean isSuccess() { return response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + message; }
}
