/*
 * A source of items that can hand out an iterator over them.
 */
package sequence;

import java.util.Iterator;

public interface ItemSequence {
    Iterator iterator();
}
