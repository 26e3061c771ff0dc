package o1;

/** Stand-in for the Play services API options the fused client is built with (renamed by the app's build). */
public final class b_2 {
    public static final b_2 a = new b_2();
}
