package com.nortetia.roav.base.netnew;

public interface ProgressListener {

    /**
     * Called with an int index as a request makes progress.
     */
    void onProgress(int index);
}
