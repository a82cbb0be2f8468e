/*
 * Lazily fetches the marker center, position offset and the three axis positions from the
 * controller on first request. Each value is cached in its own private field for later calls. The
 * getters are independent, so asking for one never loads the others.
 */
package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D

object RenderPositionUtils {
    /**
     * Null means not fetched yet. Once set, a field is never reset in this object, so later
     * changes in the controller are not seen.
     */
    private var markerPosition: Model3D.MarkerCenter? = null
    private var positionOffset: Vector3? = null
    private var xAxisPosition: Model3D.AxisPosition? = null
    private var yAxisPosition: Model3D.AxisPosition? = null
    private var zAxisPosition: Model3D.AxisPosition? = null

    @JvmStatic
    fun markerPosition(): Model3D.MarkerCenter {
        if (markerPosition == null) {
            markerPosition = Controller.get().markerPosition()
        }
        // If the controller returned null, the assertion throws and the field stays null, so the
        // next call asks the controller again. The same holds for every getter below.
        return markerPosition!!
    }

    @JvmStatic
    fun positionOffset(): Vector3 {
        if (positionOffset == null) {
            positionOffset = Controller.get().positionOffset()
        }
        return positionOffset!!
    }

    @JvmStatic
    fun axisPositionX(): Model3D.AxisPosition {
        if (xAxisPosition == null) {
            xAxisPosition = Controller.get().xAxisPosition()
        }
        return xAxisPosition!!
    }

    @JvmStatic
    fun axisPositionY(): Model3D.AxisPosition {
        if (yAxisPosition == null) {
            yAxisPosition = Controller.get().yAxisPosition()
        }
        return yAxisPosition!!
    }

    @JvmStatic
    fun axisPositionZ(): Model3D.AxisPosition {
        if (zAxisPosition == null) {
            zAxisPosition = Controller.get().zAxisPosition()
        }
        return zAxisPosition!!
    }
}
