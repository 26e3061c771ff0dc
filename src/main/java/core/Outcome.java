/*
 * Wraps one value, set once at construction, so a callback receives it as a single argument.
 */
package core;

/** The result a callback gets: a value, or for a failure the error itself. */
public final class Outcome {
    public final Object value;

    public Outcome(Object value) {
        this.value = value;
    }
}
