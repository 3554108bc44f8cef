/*
 * A value handed from one thread to others: get waits until set has been called.
 */
package io.renvaza.os;

public class Future<T> {
    public synchronized void set(T value) {
        mValue = value;
        mDone = true;
        notifyAll();
    }

    public synchronized T get() {
        while (!mDone) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
        return mValue;
    }

    private T mValue;
    private boolean mDone;
}
