package c2;

/** Stand-in for a Play services constant the service reads once (renamed by the app's build). */
public final class e_2 {
    public static int a = 0;
}
