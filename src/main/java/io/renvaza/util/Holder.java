/*
 * Mutable box around one value that may be null; set and clear return the holder so calls can be
 * chained.
 */
package io.renvaza.util;

public class Holder<T> {

    private T mItem;

    public Holder() {
    }

    public Holder(T item) {
        mItem = item;
    }

    public boolean isNull() {
        return mItem == null;
    }

    public T get() {
        return mItem;
    }

    public Holder<T> set(T item) {
        mItem = item;
        return this;
    }

    public Holder<T> clear() {
        mItem = null;
        return this;
    }
}
