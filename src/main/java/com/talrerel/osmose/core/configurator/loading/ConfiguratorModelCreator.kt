/*
 * Builds preload descriptions of 3D models for a furniture configurator, with one factory for each
 * pairing of source (a whole Structure or a single FurniturePart) and model kind (mesh Model3D or
 * parametric ModelParam). Each createModel reads typedDatas from its source and passes them, with
 * a model type and the given name, to getModels or getParametrics. Structures always use
 * ModelType.furniture, while parts use their own partType(). addExtraInfo takes an already built
 * preload plus a Configuration, so createModel comes first. Only the structure parametric factory
 * changes anything in that step.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.utils.RenderPositionUtils
import com.talrerel.osmose.core.controller.utils.models.ModelPreLoad
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.visualization.gdxengine.interfaces.ModelParam
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Groups the factories as nested classes and keeps no state, so any factory instance can be
 * shared.
 */
internal object ConfiguratorModelCreator {
    internal class StructureModelFactory : StructureModelCreator<ModelPreLoad<out Model3D<File>>> {
        override fun createModel(
            structure: Structure,
            name: String
        ): ModelPreLoad<out Model3D<File>> {
            val typedDatas = structure.typedDatas
            // The type is fixed to furniture, whatever kind of structure is passed.
            return getModels(typedDatas, ModelType.furniture, name)
        }

        override fun addExtraInfo(
            modelPreLoad: ModelPreLoad<out Model3D<File>>,
            configuration: Configuration
        ): ModelPreLoad<out Model3D<File>> {
            // Mesh models of a structure take nothing from the configuration, and the same preload
            // instance is handed back.
            return modelPreLoad
        }
    }

    internal class StructureParametricFactory : StructureModelCreator<ModelPreLoad<out ModelParam<File>>> {
        override fun createModel(
            structure: Structure,
            name: String
        ): ModelPreLoad<out ModelParam<File>> {
            val typedDatas = structure.typedDatas
            return getParametrics(typedDatas, ModelType.furniture, name)
        }

        override fun addExtraInfo(
            modelPreLoad: ModelPreLoad<out ModelParam<File>>,
            configuration: Configuration
        ): ModelPreLoad<out ModelParam<File>> {
            // The setters below change modelParam in place, so the preload returned at the end is
            // the one passed in, now carrying the configuration's sizes and door settings.
            val modelParam = modelPreLoad.modelParam
            modelParam.setDepth(configuration.parametricInformation().depth)
            modelParam.setDoorPanelCount(configuration.parametricInformation().doorPanelCount)
            modelParam.setFixedIndividualDoorWidth(
                configuration.parametricInformation()
                    .fixedIndividualDoorWidth
            )
            modelParam.setHeight(configuration.parametricInformation().height)
            modelParam.setWidth(configuration.parametricInformation().width)
            // A parametric model with depth is anchored at its front edge
            val hasDepth = configuration.parametricInformation().depth > 0f
            val markerCenter =
                if (hasDepth) Model3D.MarkerCenter.NORTH else Model3D.MarkerCenter.CENTER
            // Only the third axis depends on depth; the first is always CENTER and the second
            // always FRONT.
            val position: Model3D.AxisPosition = Model3D.AxisPosition.CENTER
            val position1: Model3D.AxisPosition = Model3D.AxisPosition.FRONT
            val position2 = if (hasDepth) Model3D.AxisPosition.FRONT else Model3D.AxisPosition.BACK
            modelParam.setPosition(
                markerCenter,
                position,
                position1,
                position2,
                RenderPositionUtils.positionOffset()
            )
            return modelPreLoad
        }
    }

    /**
     * Unlike the structure factories, each part factory passes the part's own partType() instead
     * of a fixed furniture type.
     */
    internal class AccessoryModelCreator : PartModelCreator<ModelPreLoad<out Model3D<File>>> {
        override fun createModel(
            part: FurniturePart,
            name: String
        ): ModelPreLoad<out Model3D<File>> {
            val typedDatas = part.typedDatas
            val type = part.partType()
            return getModels(typedDatas, type, name)
        }

        override fun addExtraInfo(
            model: ModelPreLoad<out Model3D<File>>,
            configuration: Configuration
        ): ModelPreLoad<out Model3D<File>> {
            // Accessory meshes take nothing from the configuration and are returned unchanged.
            return model
        }
    }

    internal class AccessoryParametricCreator : PartModelCreator<ModelPreLoad<out ModelParam<File>>> {
        override fun createModel(
            part: FurniturePart,
            name: String
        ): ModelPreLoad<out ModelParam<File>> {
            val typedDatas = part.typedDatas
            val type = part.partType()
            return getParametrics(typedDatas, type, name)
        }

        override fun addExtraInfo(
            model: ModelPreLoad<out ModelParam<File>>,
            configuration: Configuration
        ): ModelPreLoad<out ModelParam<File>> {
            // Accessory parametric models get no sizes or position here, unlike the structure
            // parametric factory.
            return model
        }
    }

    internal class ShadeModelCreator : PartModelCreator<ModelPreLoad<out Model3D<File>>> {
        override fun createModel(
            part: FurniturePart,
            name: String
        ): ModelPreLoad<out Model3D<File>> {
            val typedDatas = part.typedDatas
            val type = part.partType()
            return getModels(typedDatas, type, name)
        }

        override fun addExtraInfo(
            model: ModelPreLoad<out Model3D<File>>,
            configuration: Configuration
        ): ModelPreLoad<out Model3D<File>> {
            // Shade meshes are returned unchanged.
            return model
        }
    }

    internal class ShadeParametricCreator : PartModelCreator<ModelPreLoad<out ModelParam<File>>> {
        override fun createModel(
            part: FurniturePart,
            name: String
        ): ModelPreLoad<out ModelParam<File>> {
            val typedDatas = part.typedDatas
            val type = part.partType()
            return getParametrics(typedDatas, type, name)
        }

        override fun addExtraInfo(
            model: ModelPreLoad<out ModelParam<File>>,
            configuration: Configuration
        ): ModelPreLoad<out ModelParam<File>> {
            // Shade parametric models are returned unchanged, with no configuration values
            // applied.
            return model
        }
    }
}
