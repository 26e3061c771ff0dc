package androidx.lifecycle;

/** Stand-in for a Kotlin runtime helper (renamed by the app's build): throws IllegalStateException. */
public final class r {
    public static void l(String message) {
        throw new IllegalStateException(message);
    }
}
