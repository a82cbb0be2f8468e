/*
 * Decides, for each error from a reactive stream, whether to fail, stay silent or resubscribe
 * after a delay. Each error goes through the companion classifier retryActionToTake, and the
 * chosen RetryActions value becomes a Publisher: an error, nothing, or a 10-second timer whose
 * tick asks for a retry. The classifier unwraps the throwable, sends known failure types straight
 * to ERROR, silences interruption errors and leaves the rest to Controller. retryCount lives in
 * the instance and is never reset, so one instance counts every error it sees.
 */
package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException
import com.talrerel.osmose.core.controller.exceptions.ConnectionException
import com.talrerel.osmose.core.controller.exceptions.ExceptionCleaner
import com.talrerel.osmose.core.controller.exceptions.NetworkException
import com.talrerel.osmose.core.controller.exceptions.ServerException
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * Its shape matches RxJava's retryWhen handler: each upstream failure arrives on the input
 * Flowable, and an item from the returned Publisher triggers resubscription.
 */
class RetryObservable(private val logValue: String): Function<Flowable<Throwable>, Publisher<*>> {
    private val retryDelayMillis = 10000
    private val maxRetries = 3
    private var retryCount = 0
    private val isFileDownload = false

    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*> {
        return throwableFlowable.flatMap { onError(it) }
    }

    private fun onError(errorNotification: Throwable): Flowable<out Any> {
        // Counting before classifying makes the first error count 1; with maxRetries 3, errors 1
        // and 2 wait 10000 ms and retry, and error 3 is passed on, so at most two retries happen.
        retryCount++
        val retryPair: Pair<RetryActions, Throwable> = retryActionToTake(errorNotification, isFileDownload, retryCount)

        when(retryPair.first) {
            RetryActions.ERROR -> {
                return Flowable.error(retryPair.second)
            }
            RetryActions.SILENCE -> {
                // Emitting nothing for this error requests no resubscription and does not forward
                // the error.
                return Flowable.empty()
            }
            RetryActions.RETRY -> {
                if (retryCount < maxRetries) {
                    println("RetryObservable : Retry " + retryCount.toString() + " in " + retryDelayMillis.toString() + "ms (" + logValue + ")")
                    System.err.println("RetryObservable : Will print stacktrace of retry cause :")
                    retryPair.second.printStackTrace()
                    return Flowable.timer(retryDelayMillis.toLong(), java.util.concurrent.TimeUnit.MILLISECONDS)
                } else {
                    return Flowable.error(retryPair.second)
                }
            }
            else -> {}
        }
        // DEBUG_LOG_AND_CONTINUE and LOG_AND_CONTINUE reach here and get the same delayed retry as
        // RETRY.
        if (retryCount < maxRetries) {
            println("RetryObservable : Retry " + retryCount.toString() + " in " + retryDelayMillis.toString() + "ms (" + logValue + ")")
            System.err.println("RetryObservable : Will print stacktrace of retry cause :");
            retryPair.second.printStackTrace();
            return Flowable.timer(retryDelayMillis.toLong(), java.util.concurrent.TimeUnit.MILLISECONDS)
        } else {
            return Flowable.error(retryPair.second)
        }
    }

    enum class RetryActions {
        DEBUG_LOG_AND_CONTINUE,
        LOG_AND_CONTINUE,
        ERROR, RETRY, SILENCE
    }

    companion object {
        fun retryActionToTake(errorNotificationParam: Throwable, isFileDownload: Boolean, retryCount: Int): Pair<RetryActions, Throwable> {
            val errorNotification = ExceptionCleaner.unwrapThrowable(errorNotificationParam)
            if (BadVersionException.isBadVersionError(errorNotification)) {
                return Pair( RetryActions.ERROR, errorNotification)
            }

            if (ConnectionException.isConnectionError(errorNotification)) {
                return Pair( RetryActions.ERROR, errorNotification)
            }

            if (BadCredentialsException.isBadCredentialsError(errorNotification)) {
                return Pair( RetryActions.ERROR, errorNotification)
            }

            if (ServerException.isServerError(errorNotification)) {
                return Pair( RetryActions.ERROR, errorNotification)
            }

            if (NetworkException.isNetworkError(errorNotification)) {
                return Pair( RetryActions.ERROR, errorNotification)
            }

            val classOfThrowable = errorNotification.javaClass

            // Exact class equality is used, so subclasses such as SocketTimeoutException, which
            // extends InterruptedIOException, do not match and go on to Controller.
            if (classOfThrowable == java.io.InterruptedIOException::class.java ||
                    classOfThrowable == java.lang.InterruptedException::class.java ||
                    classOfThrowable == java.util.concurrent.RejectedExecutionException::class.java) {
                System.err.println("Silenced error will print stacktrace")
                errorNotification.printStackTrace()
                return Pair( RetryActions.SILENCE, errorNotification)
            }

            // The final flag is true only on the third error, matching maxRetries, or for a
            // negative count.
            return Controller.get().onError(classOfThrowable, errorNotification, isFileDownload, (retryCount < 0) || (retryCount == 3))

        }
    }
}
