package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.api.download.FileDownloadListener
import com.talrerel.osmose.core.controller.api.DownloadProgress
import com.talrerel.osmose.core.controller.exceptions.HttpException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.Collections

/**
 * Downloads the documents of the catalogue (models, photos, ...) into the documents directory and
 * marks them downloaded in the cache. Every running download can be cancelled at once.
 */
class FileDownloader private constructor() {

    /** A document to download: its cache id, url, size in bytes and sub-directory. */
    class Document(val id: Long, val url: String, val size: Long, val directory: String) {
        /** Where the document is stored under the documents directory [root]. */
        fun file(root: File): File = File(File(root, directory), url.substringAfterLast('/').substringBefore('?'))
    }

    /** Data that needs documents before it can be used (a configuration about to be shown). */
    interface Downloadable {
        fun pendingDocuments(): List<Document>
    }

    /** The file stage of a catalogue download, reporting to a [FileDownloadListener]. */
    class DownloadJob(
        private val sync: DiffSync,
        val documents: List<Document>,
        private val listener: FileDownloadListener,
    ) {
        /**
         * Downloads the documents one after the other; [alreadyDownloaded] of [totalSize] bytes were
         * fetched before.
         */
        fun start(alreadyDownloaded: Long, totalSize: Long): Completable =
            Completable.fromAction {
                pendingDownloads.addAll(documents)
                var downloaded = alreadyDownloaded
                for (document in documents) {
                    download(sync, document)
                    pendingDownloads.remove(document)
                    downloaded += document.size
                    listener.onFileDownloaded(downloaded, totalSize, DownloadProgress.documentsProgress(downloaded, totalSize))
                }
            }.subscribeOn(Schedulers.io())
    }

    /** Reports the bytes downloaded for a [Downloadable]. */
    class SimpleDownloadCallback(private val listener: SimpleDownloadListener) {
        interface SimpleDownloadListener {
            fun onDownloadProgress(totalSize: Long, downloadedSize: Long)
        }

        fun onProgress(totalSize: Long, downloadedSize: Long) = listener.onDownloadProgress(totalSize, downloadedSize)
    }

    companion object {
        private val runningCalls: MutableSet<Call> = Collections.synchronizedSet(HashSet())
        private val pendingDownloads: MutableList<Document> = Collections.synchronizedList(ArrayList())

        /** Documents of the running file stage not downloaded yet. */
        @JvmStatic
        fun pendingDownloads(): MutableList<Document> = pendingDownloads

        /** Cancels every running download. */
        @JvmStatic
        fun cancelAll() {
            synchronized(runningCalls) {
                runningCalls.forEach { it.cancel() }
                runningCalls.clear()
            }
        }

        /** Downloads the documents [data] needs, then emits it. */
        @JvmStatic
        fun <T : Downloadable> downloadData(callback: SimpleDownloadCallback, data: T): Single<T> =
            Single.fromCallable {
                val sync = DiffSync.instance()
                val documents = data.pendingDocuments()
                val total = documents.sumOf { it.size }
                var downloaded = 0L
                for (document in documents) {
                    download(sync, document)
                    downloaded += document.size
                    callback.onProgress(total, downloaded)
                }
                data
            }.subscribeOn(Schedulers.io())

        /** Downloads the documents of each data that goes through it. */
        class DownloadMapper<T : Downloadable>(private val callback: SimpleDownloadCallback) : Function<T, SingleSource<T>> {
            override fun apply(data: T): SingleSource<T> = downloadData(callback, data)
        }

        private fun download(sync: DiffSync, document: Document) {
            val target = document.file(sync.documentsDirectory())
            target.parentFile?.mkdirs()
            val call = TalrerelApplication.httpClient.newCall(Request.Builder().url(document.url).build())
            runningCalls.add(call)
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) {
                        throw HttpException(response.code(), "Cannot download ${document.url} : ${response.code()}")
                    }
                    val temporary = File(target.parentFile, target.name + ".part")
                    response.body()!!.byteStream().use { input ->
                        temporary.outputStream().use { output -> input.copyTo(output) }
                    }
                    target.delete()
                    if (!temporary.renameTo(target)) {
                        throw IOException("Cannot store ${target.path}")
                    }
                }
            } finally {
                runningCalls.remove(call)
            }
            sync.onDocumentDownloaded(document)
        }
    }
}
