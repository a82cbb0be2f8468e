/*
 * Loads a furniture configuration and either acts on it at once or, when parametric furniture
 * still lacks its values, opens the catalog so they can be chosen first. openFurnitureIn3D uses
 * takeAction with the 3D configurator as its success step. onFinish gets true when the
 * configurator finishes and false when the flow moves to the catalog.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem.ParametricEndAction
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.controller.utils.ControllerUtils.configurationFrom as subscribeConfiguration
import com.talrerel.osmose.core.database.DatabaseAccess
import com.talrerel.osmose.core.utils.functions.Action0
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.functions.Consumer

object ConfigurationHelper {

    fun openFurnitureIn3D(
            activity: Activity,
            subscriptions: SubscriptionHelper,
            furnitureId: Long,
            onFinish: ((Boolean) -> Unit)?,
            onError: (Throwable) -> Unit) = takeAction(
            activity, subscriptions, furnitureId, onFinish, onError, ParametricEndAction.VISUALIZE) {
        // Loads the configuration cleanly into the configurator. Only its completion Action0
        // passes true to onFinish, and failures go to onError.
        ConfiguratorOpener.displayConfiguration(
                subscriptions,
                it,
                ProjectState.ConfigurationLoadType.CLEAN_LOAD_CONFIG,
                Optional.of(Action0 { onFinish?.invoke(true) }),
                Consumer(onError))
    }

    fun takeAction(
            activity: Activity,
            subscriptions: SubscriptionHelper,
            furnitureId: Long,
            onFinish: ((Boolean) -> Unit)?,
            onError: (Throwable) -> Unit,
            endAction: ParametricEndAction,
            successAction: (Configuration) -> Unit) {
        subscribeConfiguration(furnitureId, Optional.absent<ParametricInformation>(), subscriptions, Consumer {
            // Non-parametric furniture, or parametric furniture that already has its values, goes
            // straight to successAction. Parametric furniture without values continues to the
            // catalog branch below.
            if (!it.isParametric || it.hasParametricInformation()) {
                successAction.invoke(it)
                return@Consumer
            }

            // Parametric furniture without parameters is opened in the catalog to choose them first
            val catalog = it.furniture().catalog()
            // The catalog item combines the catalog's parametric models, this configuration and
            // the endAction chosen by the caller.
            val parametricItem = CatalogItem.parametricItem(
                    catalog,
                    DatabaseAccess.parametricModelProvider.parametricModels(catalog),
                    it,
                    endAction)
            CatalogActivity.start(activity, parametricItem)
            // Passing false tells callers that successAction did not run and that the catalog
            // opened instead.
            onFinish?.invoke(false)
        }, Consumer(onError))
    }
}
