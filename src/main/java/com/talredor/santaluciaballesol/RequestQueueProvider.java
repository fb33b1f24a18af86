/*
 * A lazily created instance owns a single-thread executor, and addToRequestQueue runs each
 * TokenRegistrationRequest there, catching any exception it throws. The result and the error then
 * go together, inside a Callbacks.PendingCall, to a CallbackRunnable posted on the main looper.
 * The error is null when run returns normally, and the result is null when run throws.
 * TaskCallback.onComplete receives both values, so the callback decides which one matters.
 */
package com.talredor.santaluciaballesol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A single queue that runs requests off the main thread, one at a time, and hands each result, or
 * its error, back to the request's callback on the main thread.
 */
public class RequestQueueProvider {

    private static RequestQueueProvider instance;

    /**
     * With one thread, requests run strictly in the order they were queued and never in parallel.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private RequestQueueProvider() {
    }

    /**
     * The context is neither used nor kept; synchronized makes sure the instance is created only
     * once, even when several threads make the first call.
     */
    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueProvider();
        }
        return instance;
    }

    public void addToRequestQueue(final TokenRegistrationRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both start as null, so whichever branch runs leaves the other value null for the
                // callback.
                TaskResult result = null;
                Exception error = null;
                try {
                    result = request.run();
                } catch (Exception ex) {
                    error = ex;
                }
                // A Handler on the main looper moves delivery off the executor thread, so the
                // callback always runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new CallbackRunnable(
                        new Callbacks.PendingCall(new Callbacks(request.callback), result, error)));
            }
        });
    }

    interface TaskCallback {
        void onComplete(TaskResult result, Exception error);
    }

    static class TaskResult {

        private final String model;

        TaskResult(String model) {
            this.model = model;
        }

        String getModel() {
            return model;
        }
    }

    /**
     * Hands a result, or an error, to a TaskCallback.
     */
    static class Callbacks {

        private final TaskCallback target;

        Callbacks(TaskCallback target) {
            this.target = target;
        }

        void invoke(TaskResult result, Exception error) {
            target.onComplete(result, error);
        }

        /**
         * A callback with the result and the error it is to be given.
         */
        static class PendingCall {

            final Callbacks callback;
            final TaskResult result;
            final Exception error;

            PendingCall(Callbacks callback, TaskResult result, Exception error) {
                this.callback = callback;
                this.result = result;
                this.error = error;
            }
        }
    }
}
