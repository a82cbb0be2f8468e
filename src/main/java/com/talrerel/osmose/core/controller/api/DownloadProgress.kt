package com.talrerel.osmose.core.controller.api

import com.talrerel.osmose.core.model.enums.api.APIEndpoint

/**
 * Progress of a catalogue download, on a 0 to 1000 scale: the API stage fills the first part
 * endpoint by endpoint, the documents the next part by bytes, the post-processing the rest.
 */
object DownloadProgress {

    const val MAX = 1000
    const val API_PART = 300
    const val DOCUMENTS_PART = 650

    /** Where the download stands, with what each stage needs to place its progress. */
    enum class DownloadStep {
        API,
        DOCUMENTS,
        POST_PROCESS;

        /** API: the endpoint about to be downloaded. */
        var nextEndpoint: APIEndpoint? = null
            private set

        /** DOCUMENTS: the total size of the documents of this file stage, in bytes. */
        var savedDocumentSize: Long = 0L
            private set

        /** DOCUMENTS: the bytes of it already downloaded. */
        var alreadyDownloadedDocuments: Long = 0L
            private set

        fun setNextEndpoint(endpoint: APIEndpoint) {
            nextEndpoint = endpoint
        }

        fun setSavedDocumentSize(size: Long?) {
            savedDocumentSize = size ?: 0L
        }

        fun setAlreadyDownloadedDocuments(size: Long?) {
            alreadyDownloadedDocuments = size ?: 0L
        }
    }

    /** The step of the last progress computed. */
    @JvmStatic
    @Volatile
    var currentStep: DownloadStep = DownloadStep.API

    /**
     * True while the progress is estimated from the stages rather than measured in bytes: outside
     * the file stage, or when the size of the documents is not known.
     */
    @JvmStatic
    fun isEstimationMode(): Boolean =
        currentStep != DownloadStep.DOCUMENTS || DownloadStep.DOCUMENTS.savedDocumentSize <= 0L

    /** Progress of the file stage once [downloaded] of [total] bytes are there. */
    @JvmStatic
    fun documentsProgress(downloaded: Long, total: Long): Int =
        if (total <= 0L) API_PART + DOCUMENTS_PART
        else API_PART + (DOCUMENTS_PART * downloaded.coerceIn(0L, total) / total).toInt()
}
