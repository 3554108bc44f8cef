/*
 * A task with the time it is due, run with an argument.
 */
package io.renvaza.util;

public abstract class TimedTask<A>
{
    public final long getTime()
    {
        return mTime;
    }

    public TimedTask(long time)
    {
        mTime = time;
    }

    public abstract void run(A arg);

    private final long mTime;
}
