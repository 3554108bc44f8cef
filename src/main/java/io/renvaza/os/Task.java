/*
 * A step that the caller starts with execute; doExecute runs on the calling thread and ends it,
 * now or later, with finish or fail, which the listener hears.
 */
package io.renvaza.os;

import io.renvaza.util.ResultListener;

public abstract class Task {
    protected abstract void doExecute();

    public final void execute(ResultListener<Void> listener) {
        mListener = listener;
        doExecute();
    }

    protected final void finish() {
        mListener.onResult(null, null);
    }

    protected final void fail(Throwable throwable) {
        mListener.onResult(null, throwable);
    }

    private ResultListener<Void> mListener;
}
