/*
 * Callback that builds a result of type R from an argument of type A.
 */
package io.renvaza.util;

public interface ResultBuilder<R, A>
{
    R build(A arg);
}
