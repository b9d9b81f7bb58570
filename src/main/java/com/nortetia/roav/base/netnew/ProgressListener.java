package com.nortetia.roav.base.netnew;

public interface ProgressListener {

    /**
     * Called with the percentage done as a request makes progress.
     */
    void onProgress(int progress);
}
