// Stand-in for AsyncJob (com.arasthel:asyncjob): runs a background job on the given executor, as the
// library does.
package com.arasthel.asyncjob;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class AsyncJob {

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public static FutureTask doInBackground(final OnBackgroundJob onBackgroundJob, ExecutorService executor) {
        return (FutureTask) executor.submit(new Runnable() {
            @Override
            public void run() {
                onBackgroundJob.doOnBackground();
            }
        });
    }
}
