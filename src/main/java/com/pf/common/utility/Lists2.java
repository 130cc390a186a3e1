/*
 * Builds a read-only list view that joins several lists end to end without copying them. Indexes
 * are mapped across the parts on each call, so later changes to the underlying lists show through.
 */
package com.pf.common.utility;

import android.support.annotation.NonNull;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Lists2 {

    private static class ConcatenatedList<E> extends AbstractList<E> {
        private final Iterable<? extends List<? extends E>> lists;
        public ConcatenatedList(Iterable<? extends List<? extends E>> lists) {
            this.lists = lists;
        }

        @Override
        public E get(int index) {
            // offset is the joined-list index of the first element of the current part.
            int offset = 0;
            if (index < 0) {
                throw new IndexOutOfBoundsException("Invalid index " + index);
            }

            for (List<? extends E> list : lists) {
                final int size = list.size();
                // Example: parts of size 2 and 3, index 3: the first part is skipped because 3 >=
                // 2, offset becomes 2, and the second part returns its element 1.
                if (index < offset + size) {
                    return list.get(index - offset);
                }
                offset += size;
            }
            // Reached when index is at or past the total size; offset then equals that total.
            throw new IndexOutOfBoundsException("Invalid index " + index +
                    ", size is " + offset);
        }

        @Override
        public int size() {
            int result = 0;
            for (List<? extends E> list : lists) {
                result += list.size();
            }
            return result;
        }

        @Override
        @NonNull
        public Iterator<E> iterator() {
            return new Iterables.NestedListIterator<>(lists);
        }
    }

    @SafeVarargs
    public static <E> List<E> concat(List<? extends E>... lists) {
        return concat(Arrays.asList(lists));
    }

    public static <E> List<E> concat(Iterable<? extends List<? extends E>> lists) {
        return new ConcatenatedList<>(lists);
    }
}
