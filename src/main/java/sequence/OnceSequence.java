/*
 * Lets a source sequence be iterated only once; later iterator() calls throw
 * IllegalStateException.
 */
package sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class OnceSequence implements ItemSequence {
    public final AtomicReference source;

    public OnceSequence(SourceSequence sourceSequence) {
        this.source = new AtomicReference(sourceSequence);
    }

    @Override
    public final Iterator iterator() {
        // The atomic swap to null means two racing callers can't both get the source.
        ItemSequence sequence = (ItemSequence) this.source.getAndSet(null);
        if (sequence != null) {
            return sequence.iterator();
        }
        throw new IllegalStateException("This sequence can be consumed only once.");
    }
}
