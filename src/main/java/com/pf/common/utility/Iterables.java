package com.pf.common.utility;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class Iterables {
    private Iterables() {
    }

    public static <T> boolean addAll(Collection<T> addTo, Iterable<? extends T> elementsToAdd) {
        return com.google.common.collect.Iterables.addAll(addTo, elementsToAdd);
    }

    public static <T> Iterable<T> unmodifiableIterable(Iterable<? extends T> iterable) {
        return com.google.common.collect.Iterables.unmodifiableIterable(iterable);
    }

    /**
     * Walks the elements of each list in turn, skipping empty lists; remove() is not supported.
     */
    public static class NestedListIterator<E> implements Iterator<E> {
        private final Iterator<? extends List<? extends E>> lists;
        private Iterator<? extends E> current = Collections.<E>emptyList().iterator();

        public NestedListIterator(Iterable<? extends List<? extends E>> lists) {
            this.lists = lists.iterator();
        }

        @Override
        public boolean hasNext() {
            while (!current.hasNext() && lists.hasNext()) {
                current = lists.next().iterator();
            }
            return current.hasNext();
        }

        @Override
        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return current.next();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
