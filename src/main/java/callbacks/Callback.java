/*
 * A one-argument function that ignores its argument and always answers NoValue.INSTANCE, so
 * callers needing no result still get a value.
 */
package callbacks;

import core.NoValue;

import function.UnaryFunction;

/** Kind 3: the WebViewClient events' callback, which needs nothing done with the answer. */
public final class Callback implements UnaryFunction {
    public final int kind;

    public Callback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        return NoValue.INSTANCE;
    }
}
