/*
 * Emits one default configuration for a furniture, built synchronously with default accessories
 * and shades on the subscribing thread, then completes. Any failure, including a missing
 * furniture, goes to onError instead.
 */
package com.talrerel.osmose.core.configuration

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class ConfigurationSubscriber(
        private val data: ConfigurationData,
        private val furnitureId: Long,
        private val parametricInformation: Optional<ParametricInformation>
) : FlowableOnSubscribe<Configuration> {

    override fun subscribe(subscriber: FlowableEmitter<Configuration>) {
        try {
            if (!subscriber.isCancelled) {
                val configuration = data.fromFurnitureSynchrone(furnitureId, parametricInformation)
                subscriber.onNext(configuration)
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

}
