/*
 * Delegates to Collections.singletonList, whose list holds the one item, null included, and
 * rejects every change.
 */
package lists;

import java.util.Collections;
import java.util.List;

public final class SingletonLists {
    /** An immutable one-item list. */
    public static List of(Object item) {
        return Collections.singletonList(item);
    }
}
