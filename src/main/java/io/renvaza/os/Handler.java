/*
 * Posts runnables to the queue of the thread that created it. Times are epoch milliseconds, the
 * clock of System.currentTimeMillis().
 */
package io.renvaza.os;

public class Handler {
    public Handler() {
        mQueue = Looper.myQueue();
        if (mQueue == null) {
            throw new RuntimeException("Can't create handler inside thread that has not called Looper.prepare()");
        }
    }

    public final MessageQueue getQueue() {
        return mQueue;
    }

    public final void post(Runnable runnable) {
        postAtTime(runnable, System.currentTimeMillis());
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        postAtTime(runnable, System.currentTimeMillis() + delayMillis);
    }

    public final void postAtTime(Runnable runnable, long timeMillis) {
        mQueue.enqueue(runnable, timeMillis);
    }

    private final MessageQueue mQueue;
}
