// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.FileDataSource (not served here): reads a local file.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileDataSource extends StreamDataSource {
    public FileDataSource() {
        this(null);
    }

    public FileDataSource(TransferListener<? super DataSource> listener) {
        super(listener);
    }

    @Override
    InputStream openStream(Uri uri, long[] length) throws IOException {
        File file = new File(uri.getPath());
        length[0] = file.length();
        // A missing file throws FileNotFoundException here, not ExoPlayer's
        // FileDataSourceException.
        return new FileInputStream(file);
    }
}
