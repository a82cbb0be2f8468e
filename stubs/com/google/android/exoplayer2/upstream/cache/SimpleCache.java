// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.cache.SimpleCache (not served here): a folder of cached streams, one file per URI.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class SimpleCache implements Cache {
    private final File directory;
    private final CacheEvictor evictor;
    private boolean released;

    public SimpleCache(File directory, CacheEvictor evictor) {
        this.directory = directory;
        this.evictor = evictor;
        directory.mkdirs();
    }

    /** The file caching the stream with this key. */
    synchronized File fileFor(String key) {
        checkNotReleased();
        return new File(directory, Integer.toHexString(key.hashCode()) + ".cache");
    }

    /** Removes the least recently used files until the cache fits its evictor's size. */
    synchronized void evict() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (File file : files) {
            if (total <= evictor.maxBytes()) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("The cache was released");
        }
    }

    @Override
    public synchronized void release() {
        released = true;
    }
}
