/*
 * Wraps an OkHttp response body so that reading it reports download progress to a
 * ProgressListener. source wraps the delegate's source once, in a counting ForwardingSource. Every
 * read, including the final one that returns -1, triggers onProgress with the percent read so far.
 */
package com.nortetia.roav.base.netnew.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import com.dortevex.base.infra.log.Logger;
import com.nortetia.roav.base.netnew.ProgressListener;

public class ProgressResponseBody extends ResponseBody {

    public static final String TAG = ProgressResponseBody.class.getSimpleName();

    private BufferedSource bufferedSource;
    private final ResponseBody body;
    private final ProgressListener listener;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The -1 returned at end of stream is not added, so the last call repeats the
                // final percentage.
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                // The percentage is taken against the body's length; an unknown length gives 0.
                long contentLength = contentLength();
                // For example, 300 of 1200 bytes read gives 300 * 100 / 1200 = 25.
                int process = contentLength <= 0 ? 0 : (int) (totalBytes * 100 / contentLength);
                Logger.debug(TAG, "upload progress=" + process);
                listener.onProgress(process);
                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached, so repeated source calls share one stream and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(body.source()));
        }

        return bufferedSource;
    }
}
