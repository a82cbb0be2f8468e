/*
 * Gives ExoPlayer a data source that reads media from local or HTTP sources and writes it into a
 * disk cache under the app's cache directory. The cache and the cached source are both built
 * lazily on first use.
 */
package com.talrerel.osmose.android.util.video

import android.content.Context
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.talrerel.osmose.android.medley.R
import java.io.File

class CacheFactory(
    private val context: Context,
    private val bandwidthMeter: TransferListener<in DataSource>
) : DataSource.Factory {

    private val cache: SimpleCache by lazy {
        val evictor = LeastRecentlyUsedCacheEvictor(maxCacheSize)
        // Setting the flag here, when the cache is built, lets release tell whether a cache
        // exists.
        isInitialized = true
        SimpleCache(File(context.cacheDir, "media"), evictor)
    }

    private val dataSource by lazy {

        val userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            bandwidthMeter,
            DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)
        )

        // Blocks while another reader holds a cache span and goes straight to upstream after cache
        // errors; cached files are at most maxFileSize bytes.
        CacheDataSource(
            cache,
            dataSourceFactory.createDataSource(),
            FileDataSource(),
            CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null
        )
    }

    private var isInitialized = false
    /**
     * Both limits are 100 MiB; the lazy blocks read them only after construction finishes.
     */
    private val maxFileSize = 104857600L
    private val maxCacheSize = 104857600L

    /**
     * Every call returns the same shared instance.
     */
    override fun createDataSource(): DataSource = dataSource

    // Only releases the cache if it has actually been created.
    fun release() {
        if (isInitialized) {
            cache.release()
            isInitialized = false
        }
    }
}
