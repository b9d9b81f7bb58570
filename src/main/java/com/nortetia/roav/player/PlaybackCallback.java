package com.nortetia.roav.player;

/**
 * Receives AudioPlayer events. onStopped and onProgress carry the uri of the current source;
 * onError may get only its last path segment.
 */
public interface PlaybackCallback {

    /**
     * indicate that player is preparing.
     *
     * @param dataSource uri.
     */
    void onPreparing(String dataSource);

    /**
     * called when playback is started.
     *
     * @param dataSource uri.
     */
    void onStarted(String dataSource);

    /**
     * called on playback done.
     *
     * @param dataSource uri.
     */
    void onStopped(String dataSource);

    /**
     * called on error occurs.
     *
     * @param dataSource uri.
     * @param e          error.
     */
    void onError(String dataSource, Exception e);

    /**
     * indicate playback progress.
     *
     * @param dataSource     uri.
     * @param duration       total time in msec.
     * @param progress       current time in msec.
     * @param bufferProgress buffering state in percent.
     */
    void onProgress(String dataSource, long duration, long progress, int bufferProgress);
}
