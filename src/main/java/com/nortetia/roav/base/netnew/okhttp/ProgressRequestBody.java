/*
 * Wraps an OkHttp request body so that each chunk written to the network reports upload progress
 * as a percentage to a ProgressListener. writeTo inserts a counting ForwardingSink between the
 * wrapped body and OkHttp's sink. Length and content type are delegated to the wrapped body.
 */
package com.nortetia.roav.base.netnew.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import com.dortevex.base.infra.log.Logger;
import com.nortetia.roav.base.netnew.ProgressListener;

/**
 * 文件上传监听
 *
 */
public class ProgressRequestBody extends RequestBody {


    static final String TAG = ProgressRequestBody.class.getSimpleName();

    protected RequestBody body;
    protected ProgressListener listener;
    protected ProgressSink countingSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }


    @Override
    public long contentLength() {
        try {
            return body.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A length that cannot be read is returned as -1, the value OkHttp uses for an unknown
        // length and the one ProgressSink checks for.
        return -1;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo call creates a new counting sink, so the byte count restarts at 0.
        countingSink = new ProgressSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // The flush pushes the last buffered bytes through ProgressSink, so the final report
        // happens before writeTo returns.
        bufferedSink.flush();
    }

    protected final class ProgressSink extends ForwardingSink {
        private long bytesWritten = 0;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            long contentLength = contentLength();
            // For example, 512 of 2048 bytes gives 25; an unknown length reports 0 on every chunk.
            int progress = (contentLength == -1) ? 0 : (int) (bytesWritten * 100 / contentLength);
            Logger.debug(TAG, "write progress=" + progress);
            listener.onProgress(progress);
        }

    }
}
