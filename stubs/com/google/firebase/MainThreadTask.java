// Helper of the Firebase stand-ins (no Firebase class): the real clients answer asynchronously on the
// main thread, so the work is done at once and its Task completes in a later main-looper message.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class MainThreadTask {
    private MainThreadTask() {}

    public static <T> Task<T> run(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Runnable deliver;
        try {
            T result = work.call();
            deliver = () -> source.setResult(result);
        } catch (Exception e) {
            deliver = () -> source.setException(e);
        }
        new Handler(Looper.getMainLooper()).post(deliver);
        return source.getTask();
    }
}
