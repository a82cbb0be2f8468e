/*
 * Produces the stream behind fromFurniture. It builds a default configuration without default
 * parts, expands it into every accessory and shade possibility, and fills all results in one batch
 * against a common catalog. Only then does it emit them one by one. Cancellation is checked before
 * the enumeration and before each emission, yet onComplete is still sent after a cancel.
 * Exceptions go to onError.
 */
package com.talrerel.osmose.core.configuration

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class PossibilitiesSubscriber(
        private val data: ConfigurationData,
        private val furnitureId: Long,
        private val includeAccessories: Boolean,
        private val includeShades: Boolean,
        private val accessoryMaxLevel: Long
) : FlowableOnSubscribe<Configuration> {

    override fun subscribe(e: FlowableEmitter<Configuration>) {
        try {
            val configuration = data.defaultConfigurationInternal(furnitureId, Optional.absent(), false)
            if (!e.isCancelled) {
                val configurations = Lists.newArrayListWithCapacity<Configuration>(50)
                data.fillConfigurationPossibilities(
                        configuration,
                        configurations,
                        0L,
                        includeAccessories,
                        includeShades,
                        accessoryMaxLevel
                )
                data.fillExtraData(configurations)
                for (conf in configurations) {
                    if (!e.isCancelled) e.onNext(conf) else break
                }
            }
            e.onComplete()
        } catch (ex: Exception) {
            e.onError(ex)
        }
    }
}
