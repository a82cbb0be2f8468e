package com.talrerel.osmose.core.controller.error

import android.content.Context
import com.talrerel.osmose.android.util.ErrorMessages
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.exceptions.ExceptionCleaner
import com.talrerel.osmose.core.controller.exceptions.NoModelException
import com.talrerel.osmose.core.model.exceptions.BadVersionException

/**
 * Turns a throwable into a [TalrerelError]: the message to show, whether the error is a known one
 * (an expected condition such as bad credentials, not a fault of the app), whether the user may retry
 * it, and the context it happened in. The `with*` calls fill the error and return the converter;
 * [error] is the result (the callers also read it as [message], [code], [value], [report],
 * [converted] and [event]).
 */
class ErrorConverter private constructor(throwable: Throwable) {

    @JvmField
    val error: TalrerelError = TalrerelError(throwable)

    @JvmField
    val message: TalrerelError = error

    @JvmField
    val code: TalrerelError = error

    @JvmField
    val value: TalrerelError = error

    @JvmField
    val report: TalrerelError = error

    @JvmField
    val converted: TalrerelError = error

    @JvmField
    val event: TalrerelError = error

    init {
        // A server that no longer serves this version of the app asks for an update.
        if (BadVersionException.isBadVersionError(ExceptionCleaner.unwrapThrowable(throwable))) {
            requireAppUpdate()
        }
        // A furniture without model is refused with the text its exception carries.
        if (throwable is NoModelException) {
            markKnown().withMessage(throwable.message)
        }
    }

    /** The error is an expected condition: handling it shows it and does not report it. */
    fun markKnown(): ErrorConverter = apply { error.known = true }

    /** Asks the user to update the app to get past the error. */
    fun requireAppUpdate(): ErrorConverter = apply { error.appUpdateRequired = true }

    fun withMessage(message: String?): ErrorConverter = apply { error.message = message }

    fun setMessage(message: String?): ErrorConverter = withMessage(message)

    /** Sets the message only when none is set yet. */
    fun withDefaultMessage(message: String?): ErrorConverter = apply {
        if (error.message == null) {
            error.message = message
        }
    }

    /** A text sets the message; anything else is what the failed operation was about. */
    fun message(subject: Any?): ErrorConverter = if (subject is String) withMessage(subject) else withContext("Subject", subject)

    fun withContext(context: Any?): ErrorConverter = withContext("Context", context)

    fun withFurniture(furniture: Any?): ErrorConverter = withContext("Furniture", furniture)

    fun withProject(project: Any?): ErrorConverter = withContext("Project", project)

    fun withCatalog(catalog: Any?): ErrorConverter = withContext("Catalog", catalog)

    fun forCategory(category: Any?): ErrorConverter = withContext("Category", category)

    fun withParent(parent: Any?): ErrorConverter = withContext("Parent", parent)

    fun withParts(parts: Any?): ErrorConverter = withContext("Parts", parts)

    fun withState(state: Any?): ErrorConverter = withContext("State", state)

    fun withController(controller: Any?): ErrorConverter = withContext("Controller", controller)

    /** The result the operation gave before failing (e.g. a quote id), for the user to keep. */
    fun withResult(result: String?): ErrorConverter = apply {
        error.result = result
        withContext("Result", result)
    }

    private fun withContext(key: String, value: Any?): ErrorConverter = apply { error.context.add(key to value) }

    fun build(): TalrerelError = error

    /** How an error reaches the user. */
    enum class DisplayState {
        /** The error has a message to show the user. */
        DISPLAYED,

        /** The error has no message: it is only reported. */
        HIDDEN,
    }

    /**
     * An error converted for the user and the error reports.
     */
    class TalrerelError(@JvmField val throwable: Throwable) {
        @JvmField
        var message: String? = null

        @JvmField
        var known: Boolean = false

        /** Whether the user may retry by hand (off while the app retries by itself). */
        @JvmField
        var manualRetry: Boolean = true

        @JvmField
        var appUpdateRequired: Boolean = false

        @JvmField
        var result: String? = null

        /** What the error happened on, in the order it was added. */
        @JvmField
        val context: MutableList<kotlin.Pair<String, Any?>> = ArrayList()

        val displayState: DisplayState
            get() = if (message != null) DisplayState.DISPLAYED else DisplayState.HIDDEN

        /**
         * Handles the error where no screen shows it: an unknown error is reported, a known one only logged,
         * and shown by the screen in front when it has a message for the user.
         */
        fun handle() {
            if (known) {
                System.err.println("TalrerelError : " + (message ?: throwable.toString()))
                if (message != null) Controller.get().report(this)
            } else {
                report()
            }
        }

        /** Reports the error with its context and the stack trace of its cause. */
        fun report() {
            System.err.println("TalrerelError report : " + toString())
            throwable.printStackTrace()
        }

        override fun toString(): String =
            StringBuilder(message ?: throwable.toString()).apply {
                for ((key, value) in context) {
                    append(", ").append(key).append(" : ").append(value)
                }
            }.toString()
    }

    companion object {
        @JvmStatic
        fun from(throwable: Throwable): ErrorConverter = ErrorConverter(throwable)

        @JvmStatic
        fun convert(throwable: Throwable): ErrorConverter = from(throwable)

        @JvmStatic
        fun of(throwable: Throwable): ErrorConverter = from(throwable)

        @JvmStatic
        fun wrap(throwable: Throwable): ErrorConverter = from(throwable)

        @JvmStatic
        fun fromThrowable(throwable: Throwable): ErrorConverter = from(throwable)

        @JvmStatic
        fun forThrowable(throwable: Throwable): ErrorConverter = from(throwable)

        @JvmStatic
        fun builder(throwable: Throwable): ErrorConverter = from(throwable)

        @JvmStatic
        fun error(throwable: Throwable): ErrorConverter = from(throwable)

        /** An error met while loading data. */
        @JvmStatic
        fun convertLoading(throwable: Throwable): ErrorConverter = from(throwable).withContext("Operation", "loading")

        /**
         * The error, cleaned of its wrappers, with the message [ErrorMessages] gives it for the user
         * (bad credentials, forbidden access, no space left, no connection, automatic retry, ...).
         */
        @JvmStatic
        fun convertError(throwable: Throwable, context: Context): TalrerelError =
            ErrorMessages.errorMessageFor(ExceptionCleaner.unwrapThrowable(throwable), context)
    }
}
