package checks;

/** Stand-in for the Kotlin runtime's Intrinsics (renamed by the app's build). */
public final class Intrinsics {
    public static void throwUninitializedProperty(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
