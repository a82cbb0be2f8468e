/*
 * Starts a download of the data the configurator model prepares for a project state, and sends the
 * outcome back into that model. A prepared result goes to onPreparedData, and any error goes to
 * handleDownloadError together with a message string picked by the kind of error.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.exceptions.ModelDownloadExceptions
import com.talrerel.osmose.core.controller.exceptions.StorageExceptions
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.disposables.Disposable

internal class ModelDownloadAction constructor(private val model: ConfiguratorModel, private val state: ProjectState) : () -> Disposable {

    /**
     * The returned Disposable lets the caller cancel the download. In the error branch, a network
     * error is checked first, then a lack of storage space, and any other error gets the generic
     * model error string.
     */
    override fun invoke(): Disposable =
            FileDownloader.downloadData(FileDownloader.SimpleDownloadCallback(object : FileDownloader.SimpleDownloadCallback.SimpleDownloadListener {
                        // The progress is an integer percent, for example 512 of 2048 bytes gives
                        // 512 * 100 / 2048 = 25.
                        override fun onDownloadProgress(totalSize: Long, downloadedSize: Long) =
                                println("Downloading furniture data : ${downloadedSize * 100 / totalSize}")
                    }), model.getPreparedData(state))
                    .subscribe(
                            { prepared -> model.onPreparedData(prepared) },
                            { error ->
                                model.handleDownloadError(
                                        error,
                                        if (ModelDownloadExceptions.isNetworkError(error)) Strings.ERROR_ON_MODEL_DOWNLOAD
                                        else if (StorageExceptions.isNotEnoughSpace(error)) Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE
                                        else Strings.ERROR_ON_MODEL,
                                        state)
                            }
                    )
}
