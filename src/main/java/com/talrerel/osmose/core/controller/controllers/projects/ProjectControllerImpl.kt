/*
 * Empties a project in memory, can store it in the background, and redisplays it when the
 * configurator shows that same project. The redisplay happens at once, before the background save
 * finishes. Save failures are converted and reported through the application Controller and never
 * reach the caller.
 */
package com.talrerel.osmose.core.controller.controllers.projects

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/** Projects open in the configurator, so this controller works through the configurator's. */
class ProjectControllerImpl(private val configurator: ConfiguratorControllerImpl) : BaseControllerImpl(), ProjectController {

    /** Keys of the subscriptions working on the stored projects. */
    enum class ProjectSubscriptionsType {
        REMOVE,
        EMPTY
    }

    private val subscriptions = SubscriptionHelper()

    override fun projectsEmpty(project: Project, save: Boolean) {
        // The loop walks a copy, so removing configurations does not change the list being
        // iterated.
        for (configuration in ArrayList(project.allConfigurations())) {
            project.removeConfiguration(configuration)
        }
        if (save) {
            // The save runs under the EMPTY key of this controller's own SubscriptionHelper, on
            // the io scheduler.
            subscriptions.add(ProjectSubscriptionsType.EMPTY) {
                Completable.fromAction { DataLayer.projects().save(project) }
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { Controller.get().reportError(ErrorConverter.convert(it).error) })
            }
        }
        // The configurator's displayed project is compared by id, and only while the configurator
        // is ready.
        if (configurator.isReady && configurator.state().projectState.project.id() == project.id()) {
            // A new state carries only the emptied project; its other fields keep their defaults.
            val state = ProjectState()
            state.project = project
            configurator.display(state)
        }
    }
}
