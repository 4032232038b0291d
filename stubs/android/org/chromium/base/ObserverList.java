// Stand-in of the host browser's org.chromium.base.ObserverList: holds only the members the
// module calls. A working list of observers; iteration sees a snapshot, so an observer may add or
// remove observers (or another thread may) while the list is being walked.
package org.chromium.base;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList<E> implements Iterable<E> {
    private final CopyOnWriteArrayList<E> mObservers = new CopyOnWriteArrayList<E>();

    /** Adds obs once; returns false for null or an observer already in the list. */
    public boolean addObserver(E obs) {
        if (obs == null) {
            return false;
        }
        return mObservers.addIfAbsent(obs);
    }

    /** Returns false if obs was not in the list. */
    public boolean removeObserver(E obs) {
        return mObservers.remove(obs);
    }

    public boolean isEmpty() {
        return mObservers.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return mObservers.iterator();
    }
}
