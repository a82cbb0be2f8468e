/*
 * Builds 3D data for one configuration's accessories and shades as an RxJava Single source. On
 * subscribe it puts the two lists into single-entry maps keyed by the configuration. It fills
 * either the parametric pair of maps or the model pair, then hands all of them to
 * ConfiguratorModelCreator.create with no configurations, no extra documents and caching off. The
 * result becomes the Single's value, and any failure is filtered through RetryObservable.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.collect.Maps
import com.talrerel.osmose.core.controller.utils.RetryObservable
import com.talrerel.osmose.core.controller.utils.models.Prepared3dData
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.util.ArrayList
import java.util.HashMap

internal class AccessoryDataSubscriber(
    private val configuration: Configuration,
    private val accessoryList: ArrayList<FurniturePart>,
    private val shadeList: ArrayList<FurniturePart>
) : SingleOnSubscribe<Prepared3dData> {
    override fun subscribe(emitter: SingleEmitter<Prepared3dData>) {
        try {
            val configuration = this.configuration
            val accessories = accessoryList as List<FurniturePart>
            val shades = shadeList as List<FurniturePart>
            // Each map is sized for one entry, since at most the single configuration is ever put
            // into it; the unused pair stays empty but is still passed.
            val modelAccessories: HashMap<Configuration, List<FurniturePart>> = Maps.newHashMapWithExpectedSize(1)
            val modelShades: HashMap<Configuration, List<FurniturePart>> = Maps.newHashMapWithExpectedSize(1)
            val parametricAccessories: HashMap<Configuration, List<FurniturePart>> = Maps.newHashMapWithExpectedSize(1)
            val parametricShades: HashMap<Configuration, List<FurniturePart>> = Maps.newHashMapWithExpectedSize(1)
            // For example, a parametric configuration yields parametricAccessories =
            // {configuration: accessories} and an empty modelAccessories, and the reverse
            // otherwise.
            if (configuration.isParametric) {
                parametricAccessories[configuration] = accessories
                parametricShades[configuration] = shades
            } else {
                modelAccessories[configuration] = accessories
                modelShades[configuration] = shades
            }
            val modelCreator = ConfiguratorModelCreator.create(
                emptyList(),
                modelAccessories,
                modelShades,
                emptyList(),
                parametricAccessories,
                parametricShades,
                emptyList(),
                false
            )
            // onSuccess is skipped once the subscriber has disposed.
            if (!emitter.isDisposed) {
                emitter.onSuccess(modelCreator)
            }
        } catch (throwable: Exception) {

            val actionToTake =
                RetryObservable.retryActionToTake(throwable, true, -1)

            // When the retry decision is SILENCE no error is emitted either, so this subscription
            // gets no terminal signal.
            if (actionToTake.first != RetryObservable.RetryActions.SILENCE) {
                emitter.onError(throwable)
            }
        }
    }
}
