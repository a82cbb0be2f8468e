package com.talrerel.osmose.core.datalayer.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date formats of the data layer: [format] and [parse] give the stored form (databases, project
 * exports, preferences), [formatDate] the form shown to the user.
 */
object DateFormats {
    private const val STORED_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    // SimpleDateFormat is not thread-safe: one per call.
    private fun stored(): SimpleDateFormat = SimpleDateFormat(STORED_PATTERN, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /** Stored form of a date. */
    @JvmStatic
    fun format(date: Date): String = stored().format(date)

    /** Date read back from its stored form. */
    @JvmStatic
    @Throws(ParseException::class)
    fun parse(value: String): Date = stored().parse(value) ?: throw ParseException(value, 0)

    /** Date as shown to the user, in the default locale. */
    @JvmStatic
    fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
