/*
 * Forwards the player's seek-complete event to a PreparedListener, which starts playback after the
 * initial seek only if the player is still waiting in IN_READY.
 */
package com.nortetia.roav.player;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    private final AudioPlayer.PreparedListener task;

    private SeekCompleteListener(AudioPlayer.PreparedListener task) {
        this.task = task;
    }

    public static MediaPlayer.OnSeekCompleteListener create(AudioPlayer.PreparedListener task) {
        return new SeekCompleteListener(task);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        task.onSeekCompleted(mp);
    }
}
