/*
 * Offloads Task work to a shared pool through AsyncTask and reports the outcome on the main
 * thread. It also posts blocks to the main looper, either at once or after a delay.
 */
package com.zenvovan.keyboard.sdk.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

public final class ThreadUtil {

    public interface Task<TResult> {
        TResult call() throws Exception;
        void onSuccess(TResult result);
        void onFailure(Exception error);
    }

    public static final ThreadUtil INSTANCE = new ThreadUtil();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ten threads are shared by all callInBackground calls; further tasks wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(10);

    private ThreadUtil() {
    }

    private static final void invokeBlock(Function0 block) {
        block.invoke();
    }

    /**
     * Runs the block immediately on the caller's thread.
     */
    public static void runBlock(Function0 block) {
        invokeBlock(block);
    }

    public static final class BackgroundTask<TResult> extends AsyncTask<Void, Void, TResult> {
        public BackgroundTask(Task<TResult> task) {
            super();
            this.task = task;
        }
        private final Task<TResult> task;
        /**
         * Set on the worker thread before cancel, then read by onCancelled on the main thread.
         */
        private Exception error;
        @Override
        public TResult doInBackground(Void... params) {
            TResult result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                error = e;
                // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so exactly
                // one of onSuccess and onFailure runs.
                cancel(true);
            }
            return result;
        }
        @Override
        public void onPostExecute(TResult result) {
            // The result may be null if call returned null.
            task.onSuccess(result);
        }
        @Override
        public void onCancelled() {
            // If the task was cancelled from outside, error is still null here.
            task.onFailure(error);
        }
    }

    public static final <TResult> AsyncTask<Void, Void, TResult> callInBackground(Task<TResult> task) {
        BackgroundTask<TResult> backgroundTask = new BackgroundTask<>(task);
        // The returned AsyncTask lets callers cancel it, which leads to onFailure with a null
        // error.
        return backgroundTask.executeOnExecutor(executor);
    }

    public static void callDelayed(Function0 block, long delay) {
        // The delay is in milliseconds.
        mainHandler.postDelayed(() -> block.invoke(), delay);
    }

    public static void callInMainThread(Runnable runnable) {
        // A null runnable is ignored.
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

}
