/*
 * Streams the default parts that come with a chosen part. For an accessory, these are its default
 * accessories followed by default shades. For a shade, they are the same shade id looked up on the
 * other holders of its zone. Dispatch follows partType and the part is cast to match, so a
 * mismatch throws; that exception, like an unsupported type, goes to onError. Completion is sent
 * only when not cancelled.
 */
package com.talrerel.osmose.core.configuration

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class DefaultPartsSubscriber(
        private val data: ConfigurationData,
        private val part: FurniturePart,
        private val originalConfig: Configuration,
        private val workingCopy: Configuration,
        private val selfExceptions: List<Long>
) : FlowableOnSubscribe<FurniturePart> {

    override fun subscribe(subscriber: FlowableEmitter<FurniturePart>) {
        try {
            when (part.partType()) {
                ModelType.accessory -> data.sendDefaultPartsOf(
                        subscriber,
                        originalConfig,
                        workingCopy,
                        part as Accessory,
                        selfExceptions
                )
                ModelType.shade -> data.sendDefaultPartsOf(subscriber, workingCopy, part as Shade)
                else -> throw IllegalArgumentException("Unsupported part type for default item loading : " + part.partType())
            }
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            subscriber.onError(e)
        }
    }

}
