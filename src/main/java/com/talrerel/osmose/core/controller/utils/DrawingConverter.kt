package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.LongArray
import com.talrerel.osmose.core.tools.geometry.Rotation
import com.talrerel.osmose.core.tools.geometry.Transformations
import com.talrerel.osmose.core.tools.geometry.Translation
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.CaptureLines
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.Mask
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.lineeditor.LineResults
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.maskeditor.DrawingResults

/** Turns what the 3D engine reports (selection, placements) into the configurator's terms. */
object DrawingConverter {
    /** @return the instance ids of the configurations the engine selected, in its order */
    @JvmStatic
    fun toSelection(ids: LongArray): List<Long> = (0 until ids.size).map { ids[it] }

    /** @return the mask the mask editor validated, as the capture keeps it */
    @JvmStatic
    fun toMask(results: DrawingResults): Mask = Mask(results.maskAsString)

    /** @return the lines the line editor validated, each as x1, y1, x2, y2 */
    @JvmStatic
    fun toLines(results: LineResults): CaptureLines =
        CaptureLines(results.lines.map { floatArrayOf(it[0].x, it[0].y, it[1].x, it[1].y) })

    /** @return the placement (position, rotation) of each transform, by the same key */
    @JvmStatic
    fun convert(transforms: Map<Long, Matrix4>): Map<Long, Transformations> {
        val converted = LinkedHashMap<Long, Transformations>(transforms.size)
        for ((key, matrix) in transforms) {
            val position = matrix.getTranslation(Vector3())
            val rotation = matrix.getRotation(Quaternion(), true)
            converted[key] = Transformations(
                Translation(position.x, position.y, position.z),
                Rotation(rotation.x, rotation.y, rotation.z, rotation.w),
            )
        }
        return converted
    }
}
