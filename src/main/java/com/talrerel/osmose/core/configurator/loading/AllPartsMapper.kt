/*
 * Maps the full part list of a load request to a Single of prepared 3D data, after announcing the
 * load to the drawing editor presenter. It first reports each part not yet in the shared
 * loadedParts set as loading from cache. It then adds the configuration itself unless the request
 * carries an added hint, and moves the model to LOADING_PART_DATA. Finally it prepares data for
 * all parts and downloads files through a callback that forwards progress into the presenter's
 * progress entry for this configuration and source.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.states.DrawingEditorPresenter
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.utils.models.LoadRequest
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.HashSet

internal class AllPartsMapper(
    private val configuratorModel: ConfiguratorModel,
    private val loadedParts: HashSet<FurniturePart>,
    private val request: LoadRequest
) : Function<List<FurniturePart>, Single<Pair<List<FurniturePart>, Prepared3dData>>> {

    override fun apply(
        allParts: List<FurniturePart>
    ): Single<Pair<List<FurniturePart>, Prepared3dData>> {
        println("Configurator parts : received all parts.")
        // loadedParts belongs to the caller and is updated here, so a part repeated in allParts or
        // seen in an earlier call is announced only once; each controller()!! throws if it returns
        // null.
        for (part in allParts) {
            if (loadedParts.contains(part)) continue
            configuratorModel.controller()!!.drawingEditorPresenter.loadPart(
                DrawingEditorPresenter.LoadingReason.WILL_LOAD_FROM_CACHE,
                request.configuration,
                part,
                request.source)
            loadedParts.add(part)
        }
        if (!request.addedHint.isPresent) configuratorModel.controller()!!.drawingEditorPresenter
            .loadConfiguration(DrawingEditorPresenter.LoadingReason.ADDED, request.configuration, request.source)
        configuratorModel.state = ConfiguratorModel.LoadingState.LOADING_PART_DATA

        val downloadCallback = FileDownloader.SimpleDownloadCallback(
            object : FileDownloader.SimpleDownloadCallback.SimpleDownloadListener {
                override fun onDownloadProgress(totalSize: Long, downloadedSize: Long) {
                    val configuratorControllerImpl = configuratorModel.controller()!!
                    val drawingEditorPresenter = configuratorControllerImpl.drawingEditorPresenter
                    val configuration = request.configuration
                    val source = request.source
                    // Progress is tracked only for requests with a source, and only when an entry
                    // already exists under the key built from the configuration's instanceId and
                    // that source; otherwise updates are dropped.
                    if (source.isPresent) {
                        val loadingProgress = drawingEditorPresenter.loadingProgresses[
                            DrawingEditorPresenter.LoadingProgress.key(configuration.instanceId(), source.get())]
                        if (loadingProgress != null) {
                            val item = Optional.of(loadingProgress)
                            if (item.isPresent) {
                                val progress = item.get()
                                // Only publish when the progress values actually changed
                                val changed = progress.totalSize != totalSize || progress.downloadedSize != downloadedSize
                                // The stored sizes are always overwritten; e.g. receiving 100/40
                                // twice publishes once, and a later 100/60 publishes again.
                                progress.totalSize = totalSize
                                progress.downloadedSize = downloadedSize
                                if (changed) {
                                    drawingEditorPresenter.loadingProgressNotifier.publish(item.get())
                                }
                            }
                        }
                    }
                }
            }
        )

        return configuratorModel
            .prepareData(allParts, request.options)
            .flatMap(FileDownloader.Companion.DownloadMapper(downloadCallback))
    }
}
