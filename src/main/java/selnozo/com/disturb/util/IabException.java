package selnozo.com.disturb.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult result;

    /**
     * Wraps the code and text in a new IabResult, whose rules decide the final message.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, null);
    }
    /**
     * Every other constructor ends here. The exception message is copied from the result, so
     * getMessage() matches getResult().getMessage().
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return result; }
}
