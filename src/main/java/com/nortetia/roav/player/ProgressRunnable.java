/*
 * AudioPlayer posts this with a 25 ms delay; each run calls pollProgress, which may post a fresh
 * one.
 */
package com.nortetia.roav.player;

final class ProgressRunnable implements Runnable {
    private final AudioPlayer player;

    private ProgressRunnable(AudioPlayer player) {
        this.player = player;
    }

    public static Runnable create(AudioPlayer player) {
        return new ProgressRunnable(player);
    }

    @Override
    public void run() {
        player.pollProgress();
    }
}
