// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not served here): local files and content URIs are read directly, other URIs through the given network factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource network = baseDataSourceFactory.createDataSource();
        return new DataSource() {
            private DataSource current;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                // Only file and content URIs are read locally in this stub; ExoPlayer's
                // DefaultDataSource also reads asset, raw resource and data URIs itself, which
                // here go to the network source.
                if (scheme == null || "file".equals(scheme)) {
                    current = new FileDataSource(listener);
                } else if ("content".equals(scheme)) {
                    current = new StreamDataSource(listener) {
                        @Override
                        InputStream openStream(Uri uri, long[] length) throws IOException {
                            InputStream stream = context.getContentResolver().openInputStream(uri);
                            if (stream == null) {
                                throw new IOException("Cannot open " + uri);
                            }
                            // Content URIs always report an unknown length here, whereas
                            // ExoPlayer's ContentDataSource reports the file descriptor's length
                            // when it is known.
                            length[0] = C.LENGTH_UNSET;
                            return stream;
                        }
                    };
                } else {
                    current = network;
                }
                return current.open(dataSpec);
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return current.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return current == null ? null : current.getUri();
            }

            @Override
            public void close() throws IOException {
                if (current != null) {
                    current.close();
                    current = null;
                }
            }
        };
    }
}
