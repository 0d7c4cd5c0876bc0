// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Tasks): a task already failed; its
// listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    /**
     * This stub drops e; the real failed task returns it from getException().
     */
    public static <TResult> Task<TResult> forException(final Exception e) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
                final Task<TResult> task = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(task);
                    }
                });
                return this;
            }
        };
    }
}
