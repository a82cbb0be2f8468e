package com.talrerel.osmose.core.database.utils

import android.database.Cursor
import com.talrerel.osmose.core.datalayer.DataResult
import java.io.File
import java.math.BigDecimal

/**
 * [DataResult] over an SQLite cursor. The accessors of [DataResult] cast each value to the type
 * they read, so every column is converted once, on reading the row, to the type its query declares.
 */
class CursorDataResult(
    private val cursor: Cursor,
    private vararg val types: ColumnType
) : DataResult() {

    /** Type a column is read as. */
    enum class ColumnType { LONG, INT, BOOL, FLOAT, DOUBLE, STRING, DECIMAL, FILE }

    override fun close() = cursor.close()

    override fun dataSize(): Int = types.size

    override fun moveToNextInternal(): Boolean = cursor.moveToNext()

    override fun fillData() {
        for (i in types.indices) {
            data[i] = if (cursor.isNull(i)) null else when (types[i]) {
                ColumnType.LONG -> cursor.getLong(i)
                ColumnType.INT -> cursor.getInt(i)
                ColumnType.BOOL -> cursor.getInt(i) != 0
                ColumnType.FLOAT -> cursor.getFloat(i)
                ColumnType.DOUBLE -> cursor.getDouble(i)
                ColumnType.STRING -> cursor.getString(i)
                ColumnType.DECIMAL -> BigDecimal(cursor.getString(i))
                ColumnType.FILE -> File(cursor.getString(i))
            }
        }
    }
}
