package com.talrerel.osmose.core.controller.json.reader.base

import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.DataWriter

/**
 * Rows read from an exported JSON file: [fillData] lists every row as columns by index, and
 * [write] puts one row's columns into the cursor, ids through setId and other values through
 * setValue.
 */
abstract class JsonDataResult : DataResult() {

    /** Every row, read once on first use. */
    private val rows: List<Map<Int, Any?>> by lazy {
        val rows = ArrayList<MutableMap<Int, Any?>>()
        fillData(rows)
        rows
    }

    private var index = -1

    private val writer = object : DataWriter {
        override fun setId(index: Int, value: Any?) {
            data[index] = (value as Number?)?.toLong()
        }

        override fun setValue(index: Int, value: Any?) {
            data[index] = value
        }
    }

    abstract fun fillData(data: MutableList<MutableMap<Int, Any?>>)

    abstract fun write(robot: DataWriter, data: Map<Int, Any?>)

    override fun dataSize(): Int = (rows.flatMap { it.keys }.maxOrNull() ?: -1) + 1

    override fun moveToNextInternal(): Boolean = ++index < rows.size

    override fun fillData() {
        write(writer, rows[index])
    }

    override fun close() {
        // Nothing to release: the rows are in memory.
    }
}
