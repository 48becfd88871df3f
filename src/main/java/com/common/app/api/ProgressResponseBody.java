/*
 * Wraps an OkHttp ResponseBody so that reading it reports progress. Length and type come from the
 * inner body, and source() buffers a forwarding source that tells the listener the running total
 * after each read.
 */
package com.common.app.api;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Created once and reused, so the counter in the wrapper spans every read of the body.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    // Wraps the source so that every read reports the running byte count
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing, so the listener gets one last call
                // with the final total. contentLength is passed on as the inner body reports it,
                // which may be -1.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                listener.onProgress(responseBody.contentLength(), totalBytesRead);
                return bytesRead;
            }
        };
    }
}
