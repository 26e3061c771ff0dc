/*
 * Collects a sequence into a list, choosing the list type by element count.
 */
package sequence;

import collections.EmptyList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lists.SingletonLists;

public abstract class SequencesKt extends SequenceBase {
    public static List toList(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        // With no elements, returns the shared EmptyList instance and allocates nothing.
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = iterator.next();
        // With exactly one element, returns a singleton list; with two or more, the loop copies
        // all of them, in order, into an ArrayList.
        if (!iterator.hasNext()) {
            return SingletonLists.of(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }
}
