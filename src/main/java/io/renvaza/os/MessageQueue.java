/*
 * The runnables waiting to run on one looper thread. Any thread may post; they are kept in order
 * of due time (epoch milliseconds) and, at one time, in order of posting. next waits until the
 * head is due and wakes when an earlier one is posted.
 */
package io.renvaza.os;

import java.util.PriorityQueue;

public final class MessageQueue {
    private static final class Message {
        Message(Runnable runnable, long time, long sequence) {
            mRunnable = runnable;
            mTime = time;
            mSequence = sequence;
        }

        private final Runnable mRunnable;
        private final long mTime;
        private final long mSequence;
    }

    synchronized void enqueue(Runnable runnable, long timeMillis) {
        mMessages.add(new Message(runnable, timeMillis, mNextSequence++));
        notifyAll();
    }

    synchronized Runnable next() throws InterruptedException {
        while (true) {
            Message head = mMessages.peek();
            long now = System.currentTimeMillis();
            if (head == null) {
                wait();
            } else if (head.mTime <= now) {
                return mMessages.poll().mRunnable;
            } else {
                wait(head.mTime - now);
            }
        }
    }

    private final PriorityQueue<Message> mMessages = new PriorityQueue<>((a, b) ->
            a.mTime != b.mTime ? Long.compare(a.mTime, b.mTime) : Long.compare(a.mSequence, b.mSequence));
    private long mNextSequence;
}
