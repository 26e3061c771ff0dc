/*
 * A single shared marker object that stands for "no result" from a callback.
 */
package core;

/** The value of a callback that returns nothing. */
public final class NoValue {
    public static final NoValue INSTANCE = new NoValue();

    private NoValue() {
    }
}
