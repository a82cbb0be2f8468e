package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.tools.tools_3d.TVector3

/**
 * Converts the vectors of the 3D engine into those of the core layer.
 */
object Vector3Converter {
    @JvmStatic
    fun convert(vector: Vector3): TVector3 = TVector3(vector.x, vector.y, vector.z)
}
