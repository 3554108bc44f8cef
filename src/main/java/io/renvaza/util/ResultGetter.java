/*
 * Supplies a value of type R on demand; SerialExecutor.get calls it.
 */
package io.renvaza.util;

public interface ResultGetter<R>
{
    R get();
}
