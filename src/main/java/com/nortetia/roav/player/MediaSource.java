/*
 * Pairs a playback uri with a start position. fromRawResource builds the rawresource form,
 * starting at 0, that AudioPlayer.play turns back into a raw resource id.
 */
package com.nortetia.roav.player;

public class MediaSource {
    public String uri;
    public long startPosition;

    public MediaSource(String uri, long startPosition) {
        this.uri = uri;
        this.startPosition = startPosition;
    }

    public static MediaSource fromRawResource(int resourceId) {
        return new MediaSource("rawresource:///" + resourceId, 0L);
    }
}
