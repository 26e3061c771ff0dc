package e4;

/** Stand-in for the Kotlin runtime's null-safe equality check (renamed by the app's build). */
public final class h_2 {
    public static boolean a(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
