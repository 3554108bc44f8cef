/*
 * Gives a thread its own message queue and runs it. prepare makes the queue, once per thread;
 * loop then runs each posted runnable on that thread once it is due, until the thread is
 * interrupted.
 */
package io.renvaza.os;

public final class Looper {
    private static final ThreadLocal<MessageQueue> sQueue = new ThreadLocal<>();

    public static void prepare() {
        if (sQueue.get() != null) {
            throw new RuntimeException("Only one Looper may be created per thread");
        }
        sQueue.set(new MessageQueue());
    }

    /**
     * Null on a thread that never called prepare.
     */
    public static MessageQueue myQueue() {
        return sQueue.get();
    }

    public static void loop() {
        MessageQueue queue = myQueue();
        if (queue == null) {
            throw new RuntimeException("No Looper; Looper.prepare() wasn't called on this thread");
        }
        try {
            while (true) {
                queue.next().run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
