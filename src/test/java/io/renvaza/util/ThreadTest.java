/*
 * Checks the looper machinery from outside. startLooper gives a fresh daemon looper thread and its
 * handler, and each test posts to it and blocks on Futures until the posted code has run. The
 * tests cover run order by due time and then by posting, waking a looper that waits on a far
 * deadline, the prepare and Handler rules on a thread without a looper, and SerialExecutor calls
 * made both from other threads and from its own.
 */
package io.renvaza.util;

import io.renvaza.os.Future;
import io.renvaza.os.Handler;
import io.renvaza.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class ThreadTest {
    /**
     * Starts a daemon thread that runs a looper and returns a handler bound to it.
     */
    static Handler startLooper() {
        // The Handler must be made on the new thread, since it binds to the creating thread's
        // queue; the Future carries it back.
        Future<Handler> handler = new Future<>();
        Thread thread = new Thread(() -> {
            Looper.prepare();
            handler.set(new Handler());
            // Runs the queue until the thread is interrupted; as a daemon, the thread does not
            // keep the JVM alive.
            Looper.loop();
        });
        thread.setDaemon(true);
        thread.start();
        return handler.get();
    }

    @Test(timeout = 5000)
    public void runsInOrderOfDueTimeThenOfPosting() {
        Handler handler = startLooper();
        List<String> order = new ArrayList<>();
        Future<Void> gate = new Future<>();
        Future<Void> done = new Future<>();
        long now = System.currentTimeMillis();
        // The looper waits on the gate until all are posted, so the queue alone sets the order.
        handler.post(gate::get);
        handler.postAtTime(() -> order.add("at200"), now + 200);
        // Due about now+100, read from the clock just after now, and still well before 200.
        handler.postDelayed(() -> order.add("delayed100"), 100);
        handler.postAtTime(() -> order.add("at200 again"), now + 200);
        handler.post(() -> order.add("post"));
        handler.postAtTime(() -> done.set(null), now + 300);
        gate.set(null);
        done.get();
        assertTrue(System.currentTimeMillis() >= now + 300);
        // post is due at once, then delayed100, then the two at 200 in posting order; done at 300
        // runs last.
        assertEquals(Arrays.asList("post", "delayed100", "at200", "at200 again"), order);
    }

    @Test(timeout = 5000)
    public void earlierPostWakesTheWaitingLooper() {
        Handler handler = startLooper();
        Future<Void> first = new Future<>();
        Future<Void> second = new Future<>();
        // The head now waits 60 seconds, so the next post must wake next() and run first.
        handler.postDelayed(() -> fail("ran early"), 60000);
        handler.post(() -> first.set(null));
        first.get();
        handler.post(() -> second.set(null));
        second.get();
    }

    @Test(timeout = 5000)
    public void looperRules() {
        Future<Throwable> failure = new Future<>();
        new Thread(() -> {
            try {
                assertNull(Looper.myQueue());
                // Creating a Handler on a thread that never called prepare throws.
                assertThrows(RuntimeException.class, Handler::new);
                Looper.prepare();
                assertThrows(RuntimeException.class, Looper::prepare);
                failure.set(null);
            } catch (Throwable e) {
                failure.set(e);
            }
        }).start();
        assertNull(failure.get());
    }

    @Test(timeout = 5000)
    public void serialExecutorRunsOnItsThreadAndWaits() {
        Handler handler = startLooper();
        SerialExecutor executor = new SerialExecutor(handler);
        // get runs the callable on the looper thread and hands its result back to the waiting
        // caller.
        Thread bound = executor.get(Thread::currentThread);
        assertNotSame(Thread.currentThread(), bound);
        assertEquals(bound.getId(), executor.getThreadId());
        Holder<Thread> ran = new Holder<>();
        // From another thread, run waits until the runnable is done, so ran is already set when it
        // returns.
        executor.run(() -> ran.set(Thread.currentThread()));
        assertSame(bound, ran.get());
        // On the bound thread they run inline; waiting there on its own queue would never end.
        Future<String> inline = new Future<>();
        executor.post(() -> {
            // A second executor on the same handler also runs inline when called on the looper
            // thread.
            SerialExecutor same = new SerialExecutor(handler);
            executor.run(() -> ran.set(null));
            inline.set(same.get(() -> "inline"));
        });
        assertEquals("inline", inline.get());
        // The inline run cleared ran before inline was set.
        assertNull(ran.get());
    }
}
