// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.StreamDataSource (not served here): the shared part of the stand-in data sources, which read a java.io stream.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

abstract class StreamDataSource implements DataSource {
    private final TransferListener<? super DataSource> listener;
    private InputStream stream;
    private Uri uri;

    StreamDataSource(TransferListener<? super DataSource> listener) {
        this.listener = listener;
    }

    /** Opens the stream of the URI and returns its length, or C.LENGTH_UNSET. */
    abstract InputStream openStream(Uri uri, long[] length) throws IOException;

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        long[] length = {C.LENGTH_UNSET};
        stream = openStream(uri, length);
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return length[0];
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = stream.read(buffer, offset, readLength);
        if (read < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        if (listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            try {
                stream.close();
            } finally {
                stream = null;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
