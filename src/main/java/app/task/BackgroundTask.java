/*
 * Runs the subclass hooks in a fixed order across threads, with one static worker pool and one
 * main-thread handler shared by all tasks.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A one-shot task: onPreExecute runs on the caller's thread, doInBackground on a worker thread,
 * then onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

    private static final ExecutorService worker = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void execute() {
        onPreExecute();
        // If doInBackground throws, the post below is never made and onPostExecute does not run.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // Posting to the main looper lets onPostExecute work with views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract void doInBackground();

    protected void onPostExecute() {
    }
}
