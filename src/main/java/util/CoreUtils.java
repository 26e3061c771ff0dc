/*
 * Records one throwable as suppressed inside another through Throwable.addSuppressed.
 */
package util;

public class CoreUtils {
    /** Keeps other as a suppressed exception of error. */
    public static void addSuppressed(Throwable error, Throwable other) {
        error.addSuppressed(other);
    }
}
