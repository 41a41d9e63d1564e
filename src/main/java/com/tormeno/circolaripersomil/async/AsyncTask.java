package com.tormeno.circolaripersomil.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a background thread. onPreExecute runs on the thread that calls execute,
 * onPostExecute, or onBackgroundError when doInBackground throws, on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params);

    protected void onPostExecute(Result result) {
    }

    protected void onBackgroundError(Exception e) {
    }

    public void execute(final Params params) {
        onPreExecute();
        executor.execute(() -> {
            try {
                final Result result = doInBackground(params);
                mainHandler.post(() -> onPostExecute(result));
            } catch (final Exception e) {
                mainHandler.post(() -> onBackgroundError(e));
            }
        });
    }

}
