/*
 * Every call returns the same iterator it was given, so its items can be walked only once.
 */
package sequence;

import java.util.Iterator;

/** The sequence over the iterator it is given. */
public final class SourceSequence implements ItemSequence {
    private final Iterator source;

    public SourceSequence(Iterator source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return source;
    }
}
