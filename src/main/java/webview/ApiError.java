/*
 * An unchecked exception that carries an error code and details next to its message, each set
 * once.
 */
package webview;

/** An error that the Dart side answered, or that kept a call from reaching it. */
public final class ApiError extends RuntimeException {
    public final String code;
    public final Object details;

    public ApiError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
