/*
 * Adapts AsyncTask to work that takes no arguments: subclasses implement the no-argument
 * doInBackground, and the final varargs override calls it and marks the task FINISHED.
 * onPostExecute still receives the Object result as usual.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background task whose work takes no arguments; state turns FINISHED once that work is done.
 */
public abstract class BaseTask extends AsyncTask<Void, Void, Object> {

    public enum TaskState {
        RUNNING, FINISHED
    }

    /**
     * volatile, because it is written on the background thread and may be read on others.
     */
    public volatile TaskState state = TaskState.RUNNING;

    protected abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        try {
            return doInBackground();
        } finally {
            // In finally, so state turns FINISHED even when the work throws.
            state = TaskState.FINISHED;
        }
    }
}
