/*
 * Builds a 500 ms RxJava timer that runs ActivateAppOpening when it completes. Disposing the
 * returned handle first cancels that opening.
 */
package com.talrerel.osmose.android.activities.cart

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CreateStoreModeTimer(val mode: ActivateStoreMode) : () -> Disposable {
    override fun invoke(): Disposable {
        return Completable.timer(500L, TimeUnit.MILLISECONDS)
                .subscribe(ActivateAppOpening(this))
    }
}
