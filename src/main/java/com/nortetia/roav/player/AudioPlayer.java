/*
 * Plays audio through one MediaPlayer and reports preparing, start, progress, stop and errors to a
 * single PlaybackCallback. play stops any current track and picks a data source from the uri
 * prefix: app asset, raw resource, a still-growing local file, or anything MediaPlayer accepts
 * directly. It then prepares asynchronously in state IN_READY. PreparedListener optionally seeks,
 * then starts and moves to PLAYING, which begins a 25 ms progress poll on the main-thread handler.
 * Completion and stop both reset the player to STOPPED and clear the source.
 */
package com.nortetia.roav.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioPlayer implements Player {
    private PlayerState state = PlayerState.STOPPED;
    private MediaPlayer player;
    private Handler handler;
    private int bufferedPercent;
    private PlaybackCallback callback;
    private String dataSource;
    private Context appContext;

    public AudioPlayer(Context context, int streamType) {
        handler = new Handler(Looper.getMainLooper());
        appContext = context.getApplicationContext();
        player = new MediaPlayer();
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(streamType);
        player.setOnCompletionListener(completionListener);
        player.setOnBufferingUpdateListener(bufferingListener);
    }

    private boolean isWritableFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile() && file.canWrite();
    }

    private void scheduleProgressUpdate() {
        handler.postDelayed(ProgressRunnable.create(this), 25);
    }

    private void reportProgress() {
        int position = player.getCurrentPosition();
        if (callback != null)
            callback.onProgress(dataSource, player.getDuration(), position, bufferedPercent);
    }

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Acts only on a track that is preparing or playing; after an explicit stop the state
            // is already STOPPED, so nothing is reported twice.
            if (state == PlayerState.PLAYING || state == PlayerState.IN_READY) {
                if (callback != null) {//消化最后一片progress
                    callback.onProgress(dataSource, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition(), 100);
                }
                stop();
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            // Only sources starting with http report real buffering; for any other source a
            // reported 40 is stored as 100.
            bufferedPercent = (dataSource != null && dataSource.startsWith("http")) ? percent : 100;
        }
    };

    final void pollProgress() {
        // Posts the next poll only while playing, so the chain ends by itself once the state
        // leaves PLAYING or the player stops playing.
        if (state == PlayerState.PLAYING && player.isPlaying()) {
            reportProgress();
            scheduleProgressUpdate();
        }
    }

    public void stop() {
        if (state != PlayerState.STOPPED) {
            String oldData = dataSource;

            player.stop();
            // reset puts MediaPlayer back in its idle state, which the next play needs before
            // setDataSource.
            player.reset();

            state = PlayerState.STOPPED;
            dataSource = null;
            bufferedPercent = 0;
            if (callback != null)
                callback.onStopped(oldData);
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void play(String uri, final long pos) {
        if (state != PlayerState.STOPPED)
            stop();

        // Callbacks get the full uri, stored before the local uri is cut down to a path segment
        // below.
        dataSource = uri;

        try {
            final Uri parsedUri = Uri.parse(uri);

            if (uri.startsWith("asset")) {
                uri = parsedUri.getLastPathSegment();
                AssetFileDescriptor afd = appContext.getAssets().openFd(uri);
                if (afd == null)
                    throw new IOException("data source error!");
                player.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (uri.startsWith("rawresource")) {
                uri = parsedUri.getLastPathSegment();
                AssetFileDescriptor afd = appContext.getResources().openRawResourceFd(Integer.parseInt(uri));
                if (afd == null)
                    throw new IOException("data source error!");
                player.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && uri.startsWith("rww") && isWritableFile(parsedUri.getPath())) { //rww read write while loading
                File file = new File(parsedUri.getPath());
                player.setDataSource(new RandomAccessDataSource(file));
            } else
                player.setDataSource(uri);

            player.setOnPreparedListener(new PreparedListener(pos));
            player.setOnCompletionListener(completionListener);
            // IN_READY is set before prepareAsync because PreparedListener ignores a prepared
            // event in any other state.
            state = PlayerState.IN_READY;
            player.prepareAsync();

            if (callback != null)
                callback.onPreparing(dataSource);
        } catch (final Exception e) {
            // In the asset and raw branches, uri here is already only the last path segment.
            if (callback != null)
                callback.onError(uri, e);
            stop();
        }
    }

    /**
     * Serves a file that may still be growing and whose complete form ends with the marker EOF.
     * Until the marker appears, getSize returns -1 and reads wait for data. Once it is found, the
     * size excludes the marker: a 103-byte file gives 100.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static class RandomAccessDataSource extends MediaDataSource {
        private static final int eofLength;
        private boolean eofFound;
        private RandomAccessFile file;

        static {
            eofLength = "EOF".getBytes().length;
        }

        private RandomAccessDataSource(File file) throws FileNotFoundException {
            this.file = new RandomAccessFile(file, "r");
        }

        @Override
        public void close() throws IOException {
            if (file != null)
                file.close();
        }

        @Override
        public long getSize() throws IOException {
            return file != null
                    && eofFound
                    ? file.length() - eofLength : -1;
        }

        @Override
        public int readAt(long pos, byte[] bytes, int offset, int size)
                throws IOException {
            if (file == null)
                return -1;
            // Sleeps in 50 ms steps on the reading thread until the marker is found or data exists
            // past pos; reading at pos 100 waits until the file is longer than 103 bytes.
            while (!eofFound) {
                if (file.length() > eofLength) {
                    file.seek(file.length() - eofLength);
                    byte[] eofB = new byte[eofLength];
                    //noinspection ResultOfMethodCallIgnored
                    file.read(eofB);
                    eofFound = "EOF".equals(new String(eofB));
                }
                if (eofFound || file.length() - eofLength > pos)
                    break;
                SystemClock.sleep(50L);
            }

            file.seek(pos);
            // Clamps the read so the marker bytes are never returned: with a finished 103-byte
            // file, pos 90 and size 20 read only 10 bytes.
            int readN = (int) Math.min(size, file.length() - eofLength - pos);

            return file.read(bytes, offset, readN);
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {

        private long startPosition;

        public PreparedListener(long startPosition) {
            this.startPosition = startPosition;
        }

        private void start() {
            player.start();
            state = PlayerState.PLAYING;
            if (callback != null)
                callback.onStarted(dataSource);
            scheduleProgressUpdate();
        }

        final void onSeekCompleted(MediaPlayer mp) {
            if (state == PlayerState.IN_READY)
                start();
        }

        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            // A prepared event is ignored if stop has set the state to STOPPED in the meantime.
            if (state == PlayerState.IN_READY) {
                if (dataSource != null && !dataSource.startsWith("http"))
                    bufferedPercent = 100;
                // A positive start position seeks first, and playback begins only when
                // SeekCompleteListener reports the seek done and the state is still IN_READY. The
                // long is cast to int for seekTo.
                if (startPosition > 0) {
                    mediaPlayer.setOnSeekCompleteListener(
                            SeekCompleteListener.create(this));
                    mediaPlayer.seekTo((int) startPosition);
                } else {
                    start();
                }
            }
        }
    }
}
