/*
 * Distinct longs kept ascending in an array; indexOf answers as Arrays.binarySearch does.
 */
package io.renvaza.util;

import java.util.Arrays;

/**
 * Keeps mValues[0..mSize) strictly ascending with no repeats, so binary search over that prefix
 * stays valid.
 */
public class SortedLongSet {
    public void add(long value) {
        int index = indexOf(value);
        if (index >= 0) {
            return;
        }
        // Turns binarySearch's negative answer back into the insertion point; for example, -3
        // gives 2.
        index = -(index + 1);
        if (mSize == mValues.length) {
            // Doubles the capacity when the array is full, so 16 slots become 32.
            mValues = Arrays.copyOf(mValues, mSize * 2);
        }
        // Shifts the tail up one slot to open the gap; when index equals mSize, nothing moves.
        System.arraycopy(mValues, index, mValues, index + 1, mSize - index);
        mValues[index] = value;
        mSize++;
    }

    public int indexOf(long value) {
        return Arrays.binarySearch(mValues, 0, mSize, value);
    }

    public long get(int index) {
        if (index < 0 || index >= mSize) {
            throw new IndexOutOfBoundsException(String.format("Index: %d, Size: %d", index, mSize));
        }
        return mValues[index];
    }

    private long[] mValues = new long[16];
    private int mSize;
}
