/*
 * Row cursor base that copies each row into a shared Object array and exposes typed,
 * null-defaulting reads by column index. Subclasses report the column count, advance the
 * underlying source and fill the array. Callers call moveToNext before reading and close when
 * done.
 */
package com.talrerel.osmose.core.datalayer

import com.google.common.base.Optional
import java.io.Closeable
import java.io.File
import java.math.BigDecimal

abstract class DataResult protected constructor() : Closeable {
    abstract override fun close()
    protected abstract fun dataSize(): Int
    protected abstract fun moveToNextInternal(): Boolean
    protected abstract fun fillData()

    /**
     * Allocated on first access with dataSize(), so the size must be known by then and stays fixed
     * for all rows.
     */
    private val dataLazy = lazy { arrayOfNulls<Any>(dataSize()) }
    protected val data: Array<Any?>
        get() = dataLazy.value

    /**
     * fillData runs only after a successful advance, so data holds the current row; after false
     * the array is left as it was.
     */
    fun moveToNext(): Boolean = if (moveToNextInternal()) {
        fillData()
        true
    } else {
        false
    }

    fun asBigDecimalOrZero(index: Int): BigDecimal {
        val bigDecimalInternal = asBigDecimalInternal(index)
        return bigDecimalInternal ?: BigDecimal.ZERO
    }

    fun asOptBigDecimal(index: Int): Optional<BigDecimal> = Optional.fromNullable(asBigDecimalInternal(index))
    fun asOptBigDecimalNoZero(index: Int): Optional<BigDecimal> {
        val bigDecimal = asBigDecimalInternal(index)
        // compareTo ignores scale, so 0.00 counts as zero and gives absent, while null also gives
        // absent through fromNullable.
        return if (bigDecimal == null || bigDecimal.compareTo(BigDecimal.ZERO) != 0) {
            Optional.fromNullable(bigDecimal)
        } else {
            Optional.absent()
        }
    }

    /**
     * These casts throw ClassCastException if the column holds another boxed type, for example a
     * Long read with asIntOrZero.
     */
    fun asBoolOrFalse(index: Int): Boolean = data[index] as Boolean? ?: false
    fun asDoubleOrNull(index: Int): Double? = data[index] as Double?
    fun asFloatOrZero(index: Int): Float = data[index] as Float? ?: 0F
    fun asFloatOrNull(index: Int): Float? = data[index] as Float?
    fun asIntOrZero(index: Int): Int = data[index] as Int? ?: 0
    fun asIntOrNull(index: Int): Int? = data[index] as Int?

    fun asOptIntNoZero(index: Int): Optional<Int> {
        val number = data[index] as Int?
        return if (number != null && number != 0) {
            Optional.of(number)
        } else {
            Optional.absent()
        }
    }

    /**
     * Null reads as 0L, so asLongOrDefaultNoZero also returns its default for a null column.
     */
    fun asLongOrZero(index: Int): Long = data[index] as Long? ?: 0L

    // Falls back to defaultValue when the column holds zero
    fun asLongOrDefaultNoZero(index: Int, defaultValue: Long): Long = asLongOrZero(index).let { if (it == 0L) defaultValue else it }
    fun asLongOrNull(index: Int): Long? = data[index] as Long?
    fun asOptLong(index: Int): Optional<Long> = Optional.fromNullable(data[index] as Long?)

    fun asStringOrEmpty(index: Int): String = data[index] as String? ?: ""
    fun asStringOrNull(index: Int): String? = data[index] as String?
    fun asOptString(index: Int): Optional<String> = Optional.fromNullable(data[index] as String?)
    fun asOptFile(index: Int): Optional<File> = Optional.fromNullable(data[index] as File?)

    private fun asBigDecimalInternal(index: Int): BigDecimal? = data[index] as BigDecimal?
}
