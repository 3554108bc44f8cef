/*
 * Receives either a result or the throwable that prevented it, in one callback.
 */
package io.renvaza.util;

public interface ResultListener<R>
{
    void onResult(R result, Throwable throwable);
}
