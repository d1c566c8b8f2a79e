/*
 * Stand-in for the SDK's AsyncTask: onPreExecute on the caller's thread, doInBackground on a
 * worker thread, onPostExecute on the main thread.
 */
package com.dotools.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        onPreExecute();
        EXECUTOR.execute(() -> {
            final Result result = doInBackground(params);
            main.post(() -> onPostExecute(result));
        });
        return this;
    }
}
