/*
 * Runs doInBackground on a daemon thread, then hands its result to onFinish, or what it threw to
 * onFailure, on the thread that called execute. That thread needs a looper.
 */
package io.renvaza.os;

public abstract class AsyncTask<Params, Progress, Result> {
    protected abstract Result doInBackground(Params... params) throws Throwable;

    protected abstract void onFinish(Result result);

    protected abstract void onFailure(Throwable failure);

    @SafeVarargs
    public final void execute(Params... params) {
        Handler handler = new Handler();
        Thread thread = new Thread(() -> {
            try {
                Result result = doInBackground(params);
                handler.post(() -> onFinish(result));
            } catch (Throwable e) {
                handler.post(() -> onFailure(e));
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
