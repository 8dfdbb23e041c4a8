package com.mr.utils;

import android.os.AsyncTask;

public class MyAsync {

    /**
     * Runs the task on the shared pool, so one screen's tasks do not wait behind another's.
     */
    public static void callAsync(AsyncTask<Void, Void, Void> task) {
        // Plain execute() runs tasks one after another on a serial executor. This pool runs them
        // in parallel.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
