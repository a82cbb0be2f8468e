// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory (not served here): its sources read HTTP(S) through HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new StreamDataSource(listener) {
            @Override
            InputStream openStream(Uri uri, long[] length) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                // A status outside 200–299 throws a plain IOException here; ExoPlayer's
                // DefaultHttpDataSource throws its InvalidResponseCodeException, an IOException
                // subclass that carries the code.
                if (code < 200 || code > 299) {
                    connection.disconnect();
                    throw new IOException("Response code: " + code + " for " + uri);
                }
                length[0] = connection.getContentLengthLong();
                return connection.getInputStream();
            }
        };
    }
}
