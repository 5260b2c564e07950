package selnozo.com.disturb.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is basically a response code (which represents success/failure) accompanied
 * by an optional message string.
 */
public class IabResult {
    int response;
    String message;
    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message yields just IabHelper's description of the code. Otherwise that
        // description follows the caller's text, as "text (response: description)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        }
        else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public String getMessage() { return message; }
    public int getResponse() { return response; }
    public boolean isFailure() { return !isSuccess(); }
    /**
     * Only response 0 counts as success; every other code is a failure.
     */
    public boolean isSuccess() { return response == 0; }
    public String toString()   { return "IabResult: " + getMessage(); }
}
