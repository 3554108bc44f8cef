/*
 * Keeps the latest items in a fixed-size array keyed by a running sequence number. The item with
 * sequence n sits in slot n % capacity, and mLastSequence counts items added since creation or
 * clear. Index access counts from the oldest kept item, while sequence access uses absolute
 * numbers. Once the buffer is full, each addLast overwrites the oldest slot.
 */
package io.renvaza.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This class represents a ring buffer.
 */
public class RingBuffer<E> implements Iterable<E> {
    public RingBuffer(Class<? extends E> clazz, int capacity) {
        // Array.newInstance makes an array of the given runtime class, so items() returns a real
        // E[]. Capacity must be at least one, or s2c divides by zero.
        mItems = (E[]) Array.newInstance(clazz, capacity);
        mLastSequence = 0;
    }

    /**
     * Uses the given array directly as storage; lastSequence is the count of items already added.
     */
    public RingBuffer(E[] items, long lastSequence) {
        mItems = items;
        mLastSequence = lastSequence;
    }

    public RingBuffer(RingBuffer<E> other) {
        // Copies the slot array, so later adds to either buffer leave the other unchanged; the
        // items themselves are shared.
        mItems = Arrays.copyOf(other.mItems, other.mItems.length);
        mLastSequence = other.mLastSequence;
    }

    /**
     * Maps a logical index to a slot. With capacity 4 after 6 adds, firstCursor is 2: index 0 is
     * slot 2 (sequence 2) and index 3 is slot 1 (sequence 5).
     */
    private int i2c(int index) {
        return (firstCursor() + index) % mItems.length;
    }

    private int s2c(long sequence) {
        return (int) (sequence % mItems.length);
    }

    private int firstCursor() {
        return mLastSequence > mItems.length ? s2c(mLastSequence) : 0;
    }

    private int lastCursor() {
        return s2c(mLastSequence - 1);
    }

    /**
     * @return the sequence of the first item
     */
    public final long firstSequence() {
        return mLastSequence > mItems.length ? mLastSequence - mItems.length : 0;
    }

    /**
     * @return the sequence of the last item
     */
    public final long lastSequence() {
        // Returns the count of items ever added, which is one past the newest item's sequence;
        // that is why getBySequence requires sequence to be below it.
        return mLastSequence;
    }

    /**
     * Returns the backing array in slot order, not oldest-first.
     */
    public final E[] items() {
        return mItems;
    }

    /**
     * @return the number of items
     */
    public final int size() {
        return (int) Math.min(mLastSequence, mItems.length);
    }

    /**
     * @return whether this collection is empty
     */
    public final boolean isEmpty() {
        if (mLastSequence == 0) {
            return true;
        }
        return false;
    }

    /**
     * @return whether this collection is full
     */
    public final boolean isFull() {
        if (mLastSequence >= mItems.length) {
            return true;
        }
        return false;
    }

    /**
     * @param index the index of the item. The index of the first item is 0, and the index of
     *              the last item is {@link #size()} - 1.
     * @return the item
     * @throws IndexOutOfBoundsException if index < 0 or index >= buffer size
     */
    public final E getByIndex(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException();
        }
        return mItems[i2c(index)];
    }

    /**
     * @param sequence the sequence of the item. The first item is assigned 0 as the sequence,
     *                 every next item has the sequence of previous sequence + 1, and the last
     *                 item has the sequence of {@link #lastSequence()} - 1.
     * @return the item
     * @throws IndexOutOfBoundsException if sequence < {@link #firstSequence()} or
     *                                   sequence >= {@link #lastSequence()}
     */
    public final E getBySequence(long sequence) {
        if (sequence < firstSequence() || sequence >= lastSequence()) {
            throw new IndexOutOfBoundsException();
        }
        return mItems[s2c(sequence)];
    }

    /**
     * @return the last item
     * @throws IndexOutOfBoundsException if it is empty.
     */
    public E getLast() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException();
        }
        return mItems[lastCursor()];
    }

    /**
     * Adds a new item as the last item. If it is full, the first item will be
     * overwritten.
     *
     * @param item the item
     */
    public final void addLast(E item) {
        // Incrementing first places the new item in slot (old count) % capacity, which is the
        // oldest item's slot once full.
        mLastSequence++;
        mItems[lastCursor()] = item;
    }

    /**
     * Sets the last item with the specified item.
     *
     * @param item the item
     * @throws IndexOutOfBoundsException if it is empty
     */
    public final void setLast(E item) {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException();
        }
        mItems[lastCursor()] = item;
    }

    /**
     * Clear all items.
     */
    public final void clear() {
        // Only resets the counter; slots keep their old references until overwritten.
        mLastSequence = 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            int index = 0;

            @Override
            public boolean hasNext() {
                if (index < size()) {
                    return true;
                }
                return false;
            }

            @Override
            public E next() {
                return getByIndex(index++);
            }
        };
    }

    private final E[] mItems;
    private long mLastSequence;
}
