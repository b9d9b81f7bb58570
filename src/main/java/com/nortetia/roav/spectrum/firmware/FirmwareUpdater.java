/*
 * Runs one firmware transfer as a stop-and-wait exchange on the main thread. start looks up the
 * two characteristics, loads the image, registers answerCallback and writes the start frame. Every
 * answer is posted to the main handler, where onAnswer either writes the next frame or calls
 * finish. Each send arms answerTimeoutTask, and only an answer that matches pendingCommand cancels
 * it, so at most one frame is outstanding. finish and the failure path in start end the run
 * through postStatus. stop halts the run without a status, and release drops the listener and the
 * image.
 */
package com.nortetia.roav.spectrum.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortetia.roav.bluetooth.BleCharacteristic;
import com.nortetia.roav.bluetooth.ble.BleConfig;
import com.nortetia.roav.bluetooth.ble.BleManager;
import com.nortetia.roav.bluetooth.queue.ByteArrayCallback;
import com.nortetia.roav.spectrum.ble.BleServiceConfig;
import com.nortetia.roav.spectrum.firmware.callback.FirmwareUpdateListener;
import com.nortetia.roav.spectrum.util.AppLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okio.Okio;

/**
 * Sends a firmware image to the charger over the app's BLE link (BleManager) and reports progress
 * and the result on the main thread.
 *
 * The image is the first file in the zip package at filePath. Frames are written to the command
 * characteristic of BleServiceConfig (service 2c7e8251-2877-41c3-b46e-cf057c562023,
 * characteristic 5e9bf2a8-f93f-4481-a67e-3b2f4a07891a). The charger answers every frame with a
 * notification on the reply characteristic (8ac32d3f-5cb9-4d44-bec2-ee689169f626), and the next
 * frame is written only after that answer:
 *
 *   start   0x50, image size as 4 bytes big-endian       answer  0x50, status
 *   data    0x51, the next 1..16 bytes of the image      answer  0x51, status
 *   end     0x52                                         answer  0x52, status
 *
 * Data frames carry the image in order, 16 bytes each except the last. Status 0 means accepted;
 * any other status ends the update and goes to onStatus as is. A 0 answer to the end frame means
 * the charger has the whole image and applies it; onStatus then gets 0. Without the BLE link, an
 * unreadable package, or no answer within ANSWER_TIMEOUT_MS, onStatus gets STATUS_FAILED.
 */
public class FirmwareUpdater {
    public static final int STAGE_SEND_IMAGE = 1;
    /**
     * onAnswer reports charger statuses as 1..255, so -1 never collides with a charger status.
     */
    public static final int STATUS_FAILED = -1;

    private static final String TAG = FirmwareUpdater.class.getSimpleName();
    private static final byte CMD_START = 0x50;
    private static final byte CMD_DATA = 0x51;
    private static final byte CMD_END = 0x52;
    /**
     * For example, a 40-byte image goes out as data frames of 16, 16 and 8 bytes.
     */
    private static final int CHUNK_SIZE = 16;
    /**
     * The limit applies to each frame, not to the whole update, because every send restarts the
     * wait.
     */
    private static final long ANSWER_TIMEOUT_MS = 10000;

    private final String deviceAddress;
    private final String filePath;
    private final FirmwareUpdateListener listener;
    /**
     * Answers, timeouts and listener calls all run on this main-thread handler, so the fields
     * below are used from one thread only.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleCharacteristic sender;
    private BleCharacteristic receiver;
    private byte[] image;
    /**
     * Bytes of the image the charger has accepted.
     */
    private int sentLength;
    /**
     * Command byte of the frame that is waiting for an answer. Answers whose first byte differs
     * are ignored.
     */
    private byte pendingCommand;
    /**
     * True from a successful start until finish or stop. While it is false, onAnswer drops
     * everything, including answers already queued on the handler.
     */
    private boolean running;

    /**
     * Answers arrive on a Bluetooth thread and are handled on the main thread.
     */
    private final ByteArrayCallback answerCallback = new ByteArrayCallback() {
        @Override
        public void accept(final byte[] data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAnswer(data);
                }
            });
        }
    };

    /**
     * Fires only when no matching answer arrives within ANSWER_TIMEOUT_MS of the latest frame.
     */
    private final Runnable answerTimeoutTask = new Runnable() {
        @Override
        public void run() {
            AppLogger.warn(TAG, "no answer to " + pendingCommand);
            finish(STATUS_FAILED);
        }
    };

    /**
     * The link is the app-wide BleManager connection, so context is not needed; deviceAddress is
     * only logged.
     */
    public FirmwareUpdater(Context context, String deviceAddress, String filePath, FirmwareUpdateListener listener) {
        this.deviceAddress = deviceAddress;
        this.filePath = filePath;
        this.listener = listener;
    }

    /**
     * Call on the main thread. Nothing reaches the listener before start returns.
     */
    public void start() {
        AppLogger.debug(TAG, "start " + deviceAddress + " " + filePath);
        BleConfig config = BleServiceConfig.baseCharacteristicBuilder().build();
        sender = BleManager.getInstance().getGattClient(config.getServiceUuid(), config.getCharacteristicUuid());
        receiver = BleManager.getInstance().getGattClient(config.getReadUuid(), config.getWriteUuid());
        try {
            image = readImage();
        } catch (IOException e) {
            AppLogger.error(TAG, "cannot read " + filePath + ": " + e);
        }
        // On this path nothing is registered and no timeout is armed, so the failure status is the
        // only thing posted.
        if (sender == null || receiver == null || image == null) {
            postStatus(STATUS_FAILED);
            return;
        }
        // running is set and the listener is added before the first write, because onAnswer
        // ignores every answer while running is false.
        running = true;
        sentLength = 0;
        receiver.addListener(answerCallback);
        // ByteBuffer is big-endian by default, so a 40-byte image gives the payload 00 00 00 28.
        send(CMD_START, ByteBuffer.allocate(4).putInt(image.length).array());
    }

    /**
     * Stops sending; no further listener calls.
     */
    public void stop() {
        // Clearing running drops answers still queued. Removing all handler callbacks cancels the
        // pending timeout and any status not yet delivered. The answer listener stays registered
        // until release.
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        if (receiver != null) {
            receiver.removeListener(answerCallback);
        }
        image = null;
    }

    /**
     * Reads the first non-directory entry, in the zip's own order, fully into memory. The finally
     * block closes the zip on return and on exception alike. A package that holds only directories
     * throws.
     */
    private byte[] readImage() throws IOException {
        ZipFile zipFile = new ZipFile(filePath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    return Okio.buffer(Okio.source(zipFile.getInputStream(entry))).readByteArray();
                }
            }
            throw new IOException("no file in the package");
        } finally {
            zipFile.close();
        }
    }

    /**
     * The frame is the command byte followed by the payload, so a full data chunk makes 17 bytes
     * and the end frame makes 1 byte. The timeout is armed after each write.
     */
    private void send(byte command, byte[] payload) {
        pendingCommand = command;
        byte[] frame = new byte[payload.length + 1];
        frame[0] = command;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        sender.writeBytes(frame);
        handler.postDelayed(answerTimeoutTask, ANSWER_TIMEOUT_MS);
    }

    /**
     * The reply characteristic also carries the charger's other notifications; only the answer to
     * the pending frame counts.
     */
    private void onAnswer(byte[] data) {
        if (!running || data[0] != pendingCommand) {
            return;
        }
        // Only the answer to the pending frame gets here, so only that answer cancels the timeout.
        handler.removeCallbacks(answerTimeoutTask);
        if (data[1] != 0) {
            AppLogger.warn(TAG, "charger refused " + pendingCommand + " with " + data[1]);
            // & 0xff reports the status byte unsigned, for example 0xFF as 255 rather than -1.
            finish(data[1] & 0xff);
        } else if (pendingCommand == CMD_END) {
            finish(0);
        } else {
            // The start answer moves no data, so sentLength stays 0 and the first data frame
            // follows. A zero-length image goes straight to the end frame, with no progress call.
            if (pendingCommand == CMD_DATA) {
                // Counts the chunk just acknowledged, clamped to the image length. For a 40-byte
                // image, progress goes 16 → 40%, 32 → 80%, then min(48, 40) = 40 → 100%, and after
                // that the end frame is sent.
                sentLength = Math.min(sentLength + CHUNK_SIZE, image.length);
                // The long multiplication keeps sentLength * 100 from overflowing an int on images
                // larger than about 21 MB.
                listener.onProgress(STAGE_SEND_IMAGE, (int) (sentLength * 100L / image.length));
            }
            if (sentLength < image.length) {
                send(CMD_DATA, Arrays.copyOfRange(image, sentLength, Math.min(sentLength + CHUNK_SIZE, image.length)));
            } else {
                send(CMD_END, new byte[0]);
            }
        }
    }

    private void finish(int status) {
        running = false;
        receiver.removeListener(answerCallback);
        postStatus(status);
    }

    /**
     * Posting instead of calling directly delays the status until the current main-thread message,
     * such as start, has returned.
     */
    private void postStatus(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatus(status);
            }
        });
    }
}
