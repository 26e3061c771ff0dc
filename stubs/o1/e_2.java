package o1;

/** Stand-in for the Play services API settings the fused client is built with (renamed by the app's build). */
public final class e_2 {
    public static final e_2 b = new e_2();
}
