// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.CacheDataSource (not served here): a stream already cached whole is read from the cache; otherwise it is read from upstream and written to the cache through the sink (on a read error the cache is ignored).
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final DataSink cacheWriteDataSink;
    private final int flags;
    private DataSource current;
    private OutputStream cacheOut;
    private File cacheFile;
    private long written;
    private long expectedLength;

    /**
     * The flags and event listener are not acted on in this stub; ExoPlayer's CacheDataSource
     * honours the flags and reports cached bytes read to the listener.
     */
    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource,
                           DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
        this.flags = flags;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        written = 0;
        cacheOut = null;
        cacheFile = null;
        if (cache instanceof SimpleCache) {
            File file = ((SimpleCache) cache).fileFor(dataSpec.uri.toString());
            if (file.isFile() && !file.getName().endsWith(".part")) {
                current = cacheReadDataSource;
                file.setLastModified(System.currentTimeMillis());
                return current.open(new DataSpec(Uri.fromFile(file)));
            }
            cacheFile = file;
        }
        current = upstream;
        expectedLength = current.open(dataSpec);
        // Only a stream of known length up to maxCacheFileSize is cached, and only whole;
        // ExoPlayer caches spans of any stream and splits the data into files of at most that
        // size.
        if (cacheFile != null && cacheWriteDataSink instanceof CacheDataSink
                && expectedLength != C.LENGTH_UNSET
                && expectedLength <= ((CacheDataSink) cacheWriteDataSink).maxCacheFileSize) {
            cacheOut = new FileOutputStream(new File(cacheFile.getPath() + ".part"));
        }
        return expectedLength;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read;
        try {
            read = current.read(buffer, offset, readLength);
        } catch (IOException e) {
            dropCacheFile();
            throw e;
        }
        if (cacheOut != null) {
            if (read == C.RESULT_END_OF_INPUT) {
                finishCacheFile();
            } else {
                cacheOut.write(buffer, offset, read);
                written += read;
            }
        }
        return read;
    }

    private void finishCacheFile() throws IOException {
        cacheOut.close();
        cacheOut = null;
        File part = new File(cacheFile.getPath() + ".part");
        if (written == expectedLength && part.renameTo(cacheFile)) {
            ((SimpleCache) cache).evict();
        } else {
            part.delete();
        }
    }

    private void dropCacheFile() throws IOException {
        if (cacheOut != null) {
            cacheOut.close();
            cacheOut = null;
            new File(cacheFile.getPath() + ".part").delete();
        }
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        dropCacheFile();
        if (current != null) {
            current.close();
            current = null;
        }
    }

    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }
}
