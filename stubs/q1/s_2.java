package q1;

/** Stand-in for AndroidX's Preconditions (renamed by the app's build). */
public final class s_2 {
    public static void a(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
