/*
 * Holds a single value, null included, in a final public field.
 */
package webview;

public final class ResultWrapper {
    public final Object value;

    public ResultWrapper(Object value) {
        this.value = value;
    }
}
