package com.talrerel.osmose.core.configurator

import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.cache.POICache
import com.talrerel.osmose.core.database.cache.key.CacheKey
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.manager.POISelector.InfoPointData
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/** Get a [PointOfInformation]'s [Flowable] from the [InfoPointData] touched. */
internal class PoiInfoFlowFactory(private val controller: ConfiguratorControllerImpl) :
    Function<InfoPointData, Flowable<PointOfInformation>> {
    override fun apply(poiiData: InfoPointData): Flowable<PointOfInformation> {
        // The configuration is looked up by id on every touch, so a point whose configuration is
        // gone takes the first branch.
        val configuration = controller.state.configurations.find(poiiData.configurationId)
        // With no matching configuration, Flowable.empty is returned and the cache is not read.
        // Otherwise the POI cache is read by catalog id and touched POI id, buffering emissions.
        return if (!configuration.isPresent) Flowable.empty<PointOfInformation>() else Flowable.create<PointOfInformation>(
            POICache.PoiOnSubscribe(
                Database.instance()!!.caches.getCache(CacheKey.Type.POIS) as POICache,
                configuration.get().furniture().catalog().id,
                poiiData.infoPoiID
            ),
            BackpressureStrategy.BUFFER
        ).subscribeOn(Schedulers.computation())
    }
}
