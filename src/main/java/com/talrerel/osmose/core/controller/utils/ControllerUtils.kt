/*
 * Picks the 3D display mode for a project state, maps a display mode to a render engine mode, and
 * starts two asynchronous loads: a furniture configuration and a project read from a JSON file.
 * mode3DForState calls default3dMode only when the controller's default asks for the server value.
 * Both loaders hand their RxJava chain to a SubscriptionHelper under a fixed key and report
 * results only through the given success and error consumers.
 */
package com.talrerel.osmose.core.controller.utils

import com.google.common.base.Optional
import com.google.common.io.Files
import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.json.reader.base.JsonProvider
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.database.DatabaseAccess
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.configuration.ConfigurationSubscriber
import com.talrerel.osmose.core.exceptions.BrokenProjectException
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.tools.json.JsonParser
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset

object ControllerUtils {

    // The preferred mode overrides the default one; a mode required by the environment overrides both.
    @JvmStatic
    fun mode3DForState(state: ProjectState): Mode3d {
        var mode3D = Controller.get().default3dMode()
        // Only SERVER_DEFAULT makes the mode depend on a catalog; any other controller default is
        // kept as the starting value.
        if (mode3D == Mode3d.SERVER_DEFAULT) {
            // The catalog of the first configuration that has furniture wins, so a project whose
            // furniture spans several catalogs uses the earliest one listed.
            var catalog: Catalog? = state.project.allConfigurations()
                    .firstOrNull { it.hasFurniture() }
                    ?.let { it.furniture().catalog() }
            if (catalog == null) {
                catalog = DataLayer.catalogs().currentCatalog(false)
            }
            // With neither a furniture catalog nor a current catalog, the fallback is the plain
            // viewer.
            mode3D = if (catalog == null) {
                Mode3d.VIEWER
            } else {
                default3dMode(catalog)
            }
        }
        if (state.preferred3dMode.isPresent) {
            mode3D = state.preferred3dMode.get()
        }
        if (state.project.environment().type().required3dMode().isPresent) {
            mode3D = state.project.environment().type().required3dMode().get()
        }
        return mode3D
    }

    @JvmStatic
    fun default3dMode(catalog: Catalog): Mode3d {
        var mode: Mode3d = catalog.visualizationMode
        // USE_COMPANY_VALUE defers the choice to the company that owns the catalog; the non-null
        // assertion throws if no company is found for it.
        if (mode == Mode3d.USE_COMPANY_VALUE) {
            val company = DatabaseAccess.companies().companyFor(catalog)!!
            mode = company.visualizationMode
        }
        return mode
    }

    @JvmStatic
    fun engineMode(mode: Mode3d): EngineModeManager.EngineMode = when (mode) {
        Mode3d.AR -> EngineModeManager.EngineMode.RENDER_MODE_AR
        Mode3d.MASK_EDITOR -> EngineModeManager.EngineMode.RENDER_MODE_EDITOR
        Mode3d.WHITEPAGE_EDITOR,
        Mode3d.WHITEPAGE_CAMERA -> EngineModeManager.EngineMode.RENDER_MODE_WHITE_PAGE_EDITOR
        Mode3d.FREEZE_WHITE_PAGE -> EngineModeManager.EngineMode.RENDER_MODE_WHITE_PAGE_VIEWER
        Mode3d.FREEZE,
        Mode3d.FREEZE_PRECOMPUTED,
        Mode3d.EXPOSURE_FIX,
        Mode3d.ERASER -> EngineModeManager.EngineMode.RENDER_MODE_FREEZE
        Mode3d.VERTICALITY -> EngineModeManager.EngineMode.RENDER_MODE_Y_UP_EDITION
        Mode3d.LINE_EDITOR -> EngineModeManager.EngineMode.RENDER_MODE_LINE_EDITOR
        Mode3d.VIEWER -> EngineModeManager.EngineMode.RENDER_MODE_VIEWER
        else -> EngineModeManager.EngineMode.RENDER_MODE_VIEWER
    }

    @JvmStatic
    fun configurationFrom(
            furnitureId: Long,
            parametricInformation: Optional<ParametricInformation>,
            subscription: SubscriptionHelper,
            onSuccess: Consumer<Configuration>,
            onError: Consumer<Throwable>
    ) {
        // The subscription is registered under the key "Configuration", and the caller's helper
        // manages its lifetime.
        subscription.setSubscription("Configuration") {
            Flowable.create(
                    ConfigurationSubscriber(
                            DataLayer.configurations(),
                            furnitureId,
                            parametricInformation
                    ),
                    BackpressureStrategy.BUFFER
            )
                    .subscribeOn(Schedulers.computation())
                    .cache()
                    .observeOn(Controller.get().configurator)
                    .subscribe(onSuccess, onError)
        }
    }

    @JvmStatic
    fun readProject(
            subscription: SubscriptionHelper,
            projectFile: File,
            onSuccess: Consumer<Project>,
            onError: Consumer<Throwable>
    ) {
        subscription.setSubscription("PROJECT_READING") {
            // No scheduler is set, so reading, parsing and loading all run on whichever thread
            // subscribes.
            Single.just(projectFile)
                    .map { Files.asCharSource(projectFile, Charset.defaultCharset()).read() }
                    .map { JsonParser.parse(it) }
                    .map { jsonResult ->
                        val dataProvider = JsonProvider(jsonResult)
                        val api = DiffSync.api()
                        DataLayer(dataProvider, api).projects()
                                .loadProjects(localOnly = false, searchValues = Optional.absent())
                    }
                    .map<Project> { projects ->
                        if (projects.size != 1) {
                            throw BrokenProjectException("Extracted " + projects.size + " projects from json file !")
                        } else {
                            projects[0]
                        }
                    }
                    .subscribe(onSuccess, onError)
        }
    }
}
