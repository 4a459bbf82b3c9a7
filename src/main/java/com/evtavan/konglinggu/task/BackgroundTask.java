package com.evtavan.konglinggu.task;

import java.util.concurrent.Future;

/**
 * Work that TaskRunner runs off the main thread; its result comes back on the main thread.
 */
public abstract class BackgroundTask<T> {
    private volatile boolean canceled = false;
    private Future<?> future;

    protected abstract T doInBackground() throws Exception;

    /**
     * Called once on the main thread: with the result, or with the error that doInBackground
     * threw. canceled tells that cancel was called before the result came back.
     */
    protected abstract void onResult(T result, Throwable error, boolean canceled);

    public void cancel(boolean mayInterruptIfRunning) {
        canceled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    void run() {
        T result = null;
        Throwable error = null;
        try {
            result = doInBackground();
        } catch (Throwable e) {
            error = e;
        }
        final T finalResult = result;
        final Throwable finalError = error;
        TaskRunner.getInstance().postToMain(() -> onResult(finalResult, finalError, canceled));
    }

    void setFuture(Future<?> future) {
        this.future = future;
    }
}
