package com.talrerel.osmose.android.activities.fragments

import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayList

/**
 * Load furnitures in the fragment, standard case where we have to show lazy furnitures.
 */
internal class LoadFurnituresAction
/**
 * My std constructor.
 *
 * @param fragment             calling [android.app.Fragment].
 * @param furnituresObservable [io.reactivex.Flowable] of [com.talrerel.osmose.core.model.objects.server.Furniture].
 * @param furnitures           list of [com.talrerel.osmose.core.model.objects.server.Furniture].
 */
    (
    private val fragment: BookmarkFragments,
    private val furnituresObservable: Flowable<Furniture>,
    private val furnitures: ArrayList<Any>
) : Function0<Disposable> {

    public override operator fun invoke(): Disposable {
        // Consumers run on the main thread because they touch the adapter. All three share one
        // list, which is shown only on completion; on error the refresh never runs, so previous
        // items stay. Dispose the result to stop loading.
        return furnituresObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AddFurnitureConsumer(fragment, furnitures),
                ErrorConsumer(fragment),
                RefreshAction(fragment, furnitures)
            )
    }
}
