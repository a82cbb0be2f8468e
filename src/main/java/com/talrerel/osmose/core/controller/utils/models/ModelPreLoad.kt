package com.talrerel.osmose.core.controller.utils.models

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import com.talrerel.osmose.visualization.gdxengine.interfaces.ModelParam
import java.io.File

/**
 * A model about to be loaded: its name, its kind, the model read from its file ([modelParam], a
 * parametric one for parametric furnitures) and the document it is downloaded from.
 */
class ModelPreLoad<T : Model3D<File>>(
    val name: String,
    val type: ModelType,
    val modelParam: T,
    val document: FileDownloader.Document,
) {
    /** A model read from its file as it is. */
    class FileModel(val file: File) : Model3D<File>

    /** A parametric model read from its file, with the dimensions and anchoring it is built with. */
    class FileModelParam(val file: File) : ModelParam<File> {
        var depth = 0f
            private set
        var height = 0f
            private set
        var width = 0f
            private set
        var doorPanelCount = 0
            private set
        var fixedIndividualDoorWidth: Int? = null
            private set
        var marker = Model3D.MarkerCenter.CENTER
            private set
        val axes = arrayOf(Model3D.AxisPosition.CENTER, Model3D.AxisPosition.CENTER, Model3D.AxisPosition.CENTER)
        val offset = Vector3()

        override fun setDepth(depth: Float) {
            this.depth = depth
        }

        override fun setHeight(height: Float) {
            this.height = height
        }

        override fun setWidth(width: Float) {
            this.width = width
        }

        override fun setDoorPanelCount(doorPanelCount: Int) {
            this.doorPanelCount = doorPanelCount
        }

        override fun setFixedIndividualDoorWidth(doorWidth: Int?) {
            fixedIndividualDoorWidth = doorWidth
        }

        override fun setPosition(
            marker: Model3D.MarkerCenter,
            x: Model3D.AxisPosition,
            y: Model3D.AxisPosition,
            z: Model3D.AxisPosition,
            offset: Vector3,
        ) {
            this.marker = marker
            axes[0] = x
            axes[1] = y
            axes[2] = z
            this.offset.set(offset)
        }
    }
}
