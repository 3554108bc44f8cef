/*
 * Holds TimedTasks ordered by due time and runs, in order, every task due by a given time; add
 * keeps the order, while addLast appends without checking it.
 */
package io.renvaza.util;

import java.util.Iterator;
import java.util.LinkedList;

public class TimedTaskSet<A> implements Iterable<TimedTask<A>>
{
    public void add(TimedTask<A> task)
    {
        int index;
        // Stops at the first task due later, so a new task runs after existing tasks due at the
        // same time.
        for (index = 0; index < mItems.size(); ++index)
        {
            TimedTask<A> e = mItems.get(index);
            if (task.getTime() < e.getTime())
            {
                break;
            }
        }
        mItems.add(index, task);
    }

    public void addLast(TimedTask<A> task)
    {
        mItems.add(task);
    }

    public void run(long now, A arg)
    {
        // Re-checks the head on each pass, so a task that a running task adds and that is already
        // due runs in the same call.
        while (!mItems.isEmpty() && mItems.getFirst().getTime() <= now)
        {
            mItems.removeFirst().run(arg);
        }
    }

    @Override
    public Iterator<TimedTask<A>> iterator()
    {
        return mItems.iterator();
    }

    private LinkedList<TimedTask<A>> mItems = new LinkedList<>();
}
