package com.talrerel.osmose.core.api.download

/**
 * Told of each file downloaded during the file stage of a catalogue download.
 */
interface FileDownloadListener {
    /**
     * @param currentSize bytes downloaded so far
     * @param totalSize bytes of the whole file stage
     * @param apiCount the download progress (0 to 1000)
     */
    fun onFileDownloaded(currentSize: Long, totalSize: Long, apiCount: Int)
}
