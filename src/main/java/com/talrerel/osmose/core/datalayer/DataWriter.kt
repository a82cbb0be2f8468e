package com.talrerel.osmose.core.datalayer

/**
 * Receives the columns of a row, by index: ids through [setId], other values through [setValue].
 */
interface DataWriter {
    fun setId(index: Int, value: Any?)

    fun setValue(index: Int, value: Any?)
}
