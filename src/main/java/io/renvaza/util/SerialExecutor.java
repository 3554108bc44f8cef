/*
 * Binds work to one thread. init records that thread's id and creates a Handler on it, and post,
 * run and get send runnables through that handler. From another thread, run and get post the work
 * and wait on a future for it. On the bound thread they run it inline, since waiting there for its
 * own queued work would never finish.
 */
package io.renvaza.util;

import io.renvaza.os.Future;
import io.renvaza.os.Handler;
import io.renvaza.os.Looper;

public class SerialExecutor {
    public SerialExecutor() {
        init();
    }

    /**
     * Binds to the handler's thread: if already on that queue, init runs directly; otherwise init
     * is posted there and the constructor waits on the future it sets.
     */
    public SerialExecutor(Handler handler) {
        if (handler.getQueue() == Looper.myQueue()) {
            init();
        } else {
            Future<Object> future = new Future<>();
            handler.post(() -> {
                init();
                future.set(null);
            });
            future.get();
        }
    }

    private void init() {
        mThreadId = Thread.currentThread().getId();
        mHandler = new Handler();
    }

    public long getThreadId() {
        return mThreadId;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void postAtTime(Runnable runnable, long timeMillis) {
        mHandler.postAtTime(runnable, timeMillis);
    }

    public void run(Runnable runnable) {
        if (Thread.currentThread().getId() != mThreadId) {
            Future<Void> future = new Future<>();
            mHandler.post(() -> {
                runnable.run();
                future.set(null);
            });
            future.get();
        } else {
            runnable.run();
        }
    }

    public <T> T get(ResultGetter<T> getter) {
        if (Thread.currentThread().getId() != mThreadId) {
            Future<T> future = new Future<>();
            mHandler.post(() -> future.set(getter.get()));
            return future.get();
        } else {
            return getter.get();
        }
    }

    private long mThreadId;
    private Handler mHandler;
}
