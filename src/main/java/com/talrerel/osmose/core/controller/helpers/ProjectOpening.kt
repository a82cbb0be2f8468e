package com.talrerel.osmose.core.controller.helpers

import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.Project
import io.reactivex.functions.Consumer

/**
 * Opens [project] in the configurator (started first when it is not running); a project that
 * can't be shown goes to [onError].
 */
fun openProject(subscriptions: SubscriptionHelper, onError: Consumer<Throwable>, project: Project) {
    ConfiguratorOpener.displayProject(subscriptions, onError, project)
}
