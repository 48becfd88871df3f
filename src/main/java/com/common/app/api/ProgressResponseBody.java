package com.common.app.api;

import f.b0;
import f.j0;

import g.f_2;
import g.h_2;
import g.k;
import g.p;

import java.io.IOException;

public class ProgressResponseBody extends j0 {
    private j0 responseBody;
    private ProgressListener listener;
    private h_2 bufferedSource;

    public ProgressResponseBody(j0 responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public b0 contentType() {
        return responseBody.contentType();
    }

    @Override
    public h_2 source() {
        if (bufferedSource == null) {
            bufferedSource = p.d(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    // Wraps the source so that every read reports the running byte count
    private g.b0 wrapSource(g.b0 source) {
        return new k(source) {
            long totalBytesRead = 0;

            @Override
            public long read(f_2 sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                listener.onProgress(responseBody.contentLength(), totalBytesRead);
                return bytesRead;
            }
        };
    }
}
