package com.talrerel.osmose.core.api.download

import android.content.Context
import com.talrerel.osmose.android.api.ApiCalls
import com.talrerel.osmose.core.data.cache.CacheResult
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * Downloads one endpoint into the cache: the version first (kept until the end), then each
 * endpoint in full on a first download, or only its diff and removals when the cache already holds
 * a version. The last endpoint ends the API stage.
 */
class DownloadTask(private val context: Context, private val apiInfo: ApiInfo) {

    /** Stages of a catalogue download. */
    enum class SyncStep {
        API,
        POST_PROCESS,
        DOCUMENTS,
    }

    fun run(): Completable {
        val sync = DiffSync.instance()
        val endpoint = apiInfo.endpoint
        val download: Completable =
            if (endpoint == APIEndpoint.VERSION) {
                results().firstOrError().doOnSuccess { sync.onServerVersion(it) }.ignoreElement()
            } else {
                val table = SyncTables.Table.of(endpoint)
                val localVersion = sync.localVersion
                when {
                    table == null -> Completable.complete()
                    localVersion != null && endpoint.isDiffCompatible -> diff(sync, table, localVersion)
                    else -> results().toList().doOnSuccess { sync.replaceAll(table, it) }.ignoreElement()
                }
            }
        return if (endpoint == sync.endpoints.last()) download.doOnComplete { sync.finishApiStage() } else download
    }

    /** Every object the calls of the endpoint answer with. */
    private fun results(): Flowable<Map<String, Any?>> =
        Flowable.concat(ApiCalls.calls(context, apiInfo).map { it.second }).map { toMap(it) }

    private fun diff(sync: DiffSync, table: SyncTables.Table, localVersion: Long): Completable =
        ApiCalls.diff(apiInfo, localVersion)
            .map { toMap(it) }
            .toList()
            .doOnSuccess { sync.storeChanges(table, it) }
            .flatMap { ApiCalls.toRemove(apiInfo, sync.storedIds(table), localVersion).firstOrError() }
            .doOnSuccess { removal ->
                val ids = (toMap(removal)["ids"] as? List<*>).orEmpty().map { (it as Number).toLong() }
                sync.remove(table, ids)
            }.ignoreElement()

    private fun toMap(result: CacheResult): Map<String, Any?> = result.values
}
