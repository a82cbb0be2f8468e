/*
 * Builds prepared 3D data for any mix of model and parametric configurations as an RxJava Single
 * source. On each subscribe it passes all eight constructor arguments unchanged to
 * ConfiguratorModelCreator.create and emits the result, so every subscription repeats the build.
 * Failures go through RetryObservable in the same way as in AccessoryDataSubscriber.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.utils.RetryObservable
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.ArrayList
import java.util.HashMap

/**
 * The collections are held by reference, so changes the caller makes before subscription are seen
 * by create.
 */
internal class PreparedDataSubscriber(
    private val modelConfigurations: ArrayList<Configuration>,
    private val modelAccessories: HashMap<Configuration, List<FurniturePart>>,
    private val modelShades: HashMap<Configuration, List<FurniturePart>>,
    private val parametricConfigurations: ArrayList<Configuration>,
    private val parametricAccessories: HashMap<Configuration, List<FurniturePart>>,
    private val parametricShades: HashMap<Configuration, List<FurniturePart>>,
    private val extraDocuments: ArrayList<Any>,
    private val useCache: Boolean
) : SingleOnSubscribe<Prepared3dData> {
    override fun subscribe(emitter: SingleEmitter<Prepared3dData>) {
        try {
            val modelCreator = ConfiguratorModelCreator.create(
                modelConfigurations,
                modelAccessories,
                modelShades,
                parametricConfigurations,
                parametricAccessories,
                parametricShades,
                extraDocuments,
                useCache
            )
            if (!emitter.isDisposed) {
                emitter.onSuccess(modelCreator)
            }
        } catch (throwable: Exception) {

            val actionToTake =
                RetryObservable.retryActionToTake(throwable, true, -1)

            // A SILENCE decision suppresses the error as well as the value, leaving this
            // subscription without any terminal signal.
            if (actionToTake.first != RetryObservable.RetryActions.SILENCE) {
                emitter.onError(throwable)
            }
        }
    }
}
