/*
 * Turns configurations and their parts into the list of model loads the scene needs; each load
 * holds a configuration, an anchor, a catalogue document and that document's local file.
 * Structures go at the structure anchor, and parts go at the 3D target of their location's first
 * anchor. Documents are looked up by file type ("model" or "param"), and the first one the
 * catalogue cache resolves is used. Each creator makes a model and then completes it from the
 * configuration. create runs them in a fixed order: plain structures, "param" structures, then
 * plain accessories and shades, then "param" accessories and shades.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.configurator.ConfigurationModels
import com.talrerel.osmose.core.controller.exceptions.NoModelException
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.utils.models.ModelPreLoad
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.TypedData
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import com.talrerel.osmose.visualization.gdxengine.interfaces.ModelParam
import com.talrerel.osmose.visualization.gdxengine.manager.SceneContent
import java.io.File

/** Makes the model of a furniture's structure, then completes it from the configuration. */
internal interface StructureModelCreator<T> {
    /**
     * create passes the furniture's name as name and hands the result straight to addExtraInfo
     * with the same configuration.
     */
    fun createModel(structure: Structure, name: String): T

    fun addExtraInfo(modelPreLoad: T, configuration: Configuration): T
}

/** Makes the model of a part (accessory, shade), then completes it from the configuration. */
internal interface PartModelCreator<T> {
    /**
     * create passes the part's own name and gives the result to addExtraInfo with the
     * configuration whose map entry listed the part.
     */
    fun createModel(part: FurniturePart, name: String): T

    fun addExtraInfo(model: T, configuration: Configuration): T
}

private const val MODEL_FILE_TYPE = "model"
private const val PARAMETRIC_FILE_TYPE = "param"

/**
 * Scans in list order. A document of the right file type that the cache does not resolve is passed
 * over rather than failing. When none resolves, including on an empty list, it throws the error
 * text with the name appended in parentheses.
 */
private fun documentOf(typedDatas: List<TypedData>, fileType: String, name: String): FileDownloader.Document {
    for (typedData in typedDatas) {
        if (typedData.document().fileType() == fileType) {
            val document = ConfigurationModels.documentAt(typedData.document().url())
            if (document != null) {
                return document
            }
        }
    }
    throw NoModelException(Model.instance().text(Strings.ERROR_NO_MODEL) + " ($name)")
}

/**
 * Checks only the file type, not whether the cache holds the document.
 */
private fun hasDocument(typedDatas: List<TypedData>, fileType: String): Boolean =
    typedDatas.any { it.document().fileType() == fileType }

/**
 * @return the plain model (file type "model") among the documents
 * @throws NoModelException when there is none in the catalogue cache
 */
internal fun getModels(typedDatas: List<TypedData>, type: ModelType, name: String): ModelPreLoad<out Model3D<File>> {
    // The returned file lies under the documents directory of DiffSync, at the place the document
    // maps to there.
    val document = documentOf(typedDatas, MODEL_FILE_TYPE, name)
    return ModelPreLoad(name, type, ModelPreLoad.FileModel(document.file(DiffSync.instance().documentsDirectory())), document)
}

/**
 * @return the parametric model (file type "param") among the documents
 * @throws NoModelException when there is none in the catalogue cache
 */
internal fun getParametrics(typedDatas: List<TypedData>, type: ModelType, name: String): ModelPreLoad<out ModelParam<File>> {
    val document = documentOf(typedDatas, PARAMETRIC_FILE_TYPE, name)
    return ModelPreLoad(name, type, ModelPreLoad.FileModelParam(document.file(DiffSync.instance().documentsDirectory())), document)
}

/**
 * @return the models of the configurations (the plain and the parametric ones), of their
 * accessories and shades that have a model, with the extra documents; without cache the files
 * already downloaded are dropped so that they are downloaded again
 */
internal fun ConfiguratorModelCreator.create(
    modelConfigurations: List<Configuration>,
    modelAccessories: Map<Configuration, List<FurniturePart>>,
    modelShades: Map<Configuration, List<FurniturePart>>,
    parametricConfigurations: List<Configuration>,
    parametricAccessories: Map<Configuration, List<FurniturePart>>,
    parametricShades: Map<Configuration, List<FurniturePart>>,
    extraDocuments: List<Any>,
    useCache: Boolean,
): Prepared3dData {
    val loads = ArrayList<Prepared3dData.ModelLoad>()
    // Records one load and keeps the order of calls. The file is taken from whichever wrapper the
    // model is, FileModelParam or FileModel.
    fun add(configuration: Configuration, anchor: String, preLoad: ModelPreLoad<*>) {
        val model = preLoad.modelParam
        val file = if (model is ModelPreLoad.FileModelParam) model.file else (model as ModelPreLoad.FileModel).file
        loads.add(Prepared3dData.ModelLoad(configuration, anchor, preLoad.document, file, model))
    }
    // A part's anchor is the 3D target of the first anchor target of its relationship's location.
    fun anchorOf(part: FurniturePart) = part.relationship().location().firstTargetAsAnchor().targetFor3D()

    val structures = ConfiguratorModelCreator.StructureModelFactory()
    for (configuration in modelConfigurations) {
        add(configuration, SceneContent.STRUCTURE_ANCHOR,
            structures.addExtraInfo(structures.createModel(configuration.structure(), configuration.furniture().name()), configuration))
    }
    val parametrics = ConfiguratorModelCreator.StructureParametricFactory()
    for (configuration in parametricConfigurations) {
        add(configuration, SceneContent.STRUCTURE_ANCHOR,
            parametrics.addExtraInfo(parametrics.createModel(configuration.structure(), configuration.furniture().name()), configuration))
    }
    // A part with no document of this pass's file type is skipped without error. For example, a
    // part with only a "param" document is left out of the "model" pass and loaded in the "param"
    // pass, provided it is listed in the matching map.
    fun <T : ModelPreLoad<*>> addParts(parts: Map<Configuration, List<FurniturePart>>, creator: PartModelCreator<T>, fileType: String) {
        for ((configuration, ofConfiguration) in parts) {
            for (part in ofConfiguration) {
                if (!hasDocument(part.typedDatas, fileType)) continue
                add(configuration, anchorOf(part), creator.addExtraInfo(creator.createModel(part, part.name()), configuration))
            }
        }
    }
    addParts(modelAccessories, ConfiguratorModelCreator.AccessoryModelCreator(), MODEL_FILE_TYPE)
    addParts(modelShades, ConfiguratorModelCreator.ShadeModelCreator(), MODEL_FILE_TYPE)
    addParts(parametricAccessories, ConfiguratorModelCreator.AccessoryParametricCreator(), PARAMETRIC_FILE_TYPE)
    addParts(parametricShades, ConfiguratorModelCreator.ShadeParametricCreator(), PARAMETRIC_FILE_TYPE)

    // Each load's file is deleted so that it is downloaded again. The loads themselves stay in the
    // result.
    if (!useCache) {
        loads.forEach { it.file.delete() }
    }
    // Only the FileDownloader.Document entries of extraDocuments are kept; any other object in
    // that list is dropped.
    return Prepared3dData(loads, extraDocuments.filterIsInstance<FileDownloader.Document>())
}
