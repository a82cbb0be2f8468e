package com.talrerel.osmose.android.activities.home

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Callable that starts loading the furniture of the point of information into the given
 * furnitures. On completion the current furniture is reloaded.
 */
internal class LoadFurnituresSubscription(
    private val home: HomeFragment,
    internal val furnitures: ArrayList<Furniture>,
    private val poi: Optional<PhotoPointOfInformation>
) : () -> Disposable {
    /**
     * Results and errors are delivered on the main thread because the callbacks change the
     * fragment and its view.
     */
    override fun invoke(): Disposable = DataLayer.furnitures().fromIds(listOf(poi.get().furnitureId))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            FurnituresLoaded(this),
            Consumer<Throwable> { throwable ->
                // On failure, drop the POI and report the error with its context
                home.poi = Optional.absent()
                // Requires home.controller to be set; the !! throws if it is null.
                home.controller!!.updatePoi(Optional.of(home), Optional.absent())
                home.withView(ClearPoi)
                // The error context reads poi.get(), so poi must be present here: Guava's get()
                // throws on an absent Optional.
                home.activityInterface.showError(
                    ErrorConverter.error(throwable)
                        .withContext("PhotoPOI : ${poi.get().id}")
                        .withContext("Furniture : ${poi.get().furnitureId}")
                        .converted
                )
            },
            Action { home.loadCurrentFurniture() }
        )
}
