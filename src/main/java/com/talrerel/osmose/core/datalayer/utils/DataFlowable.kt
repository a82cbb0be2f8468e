package com.talrerel.osmose.core.datalayer.utils

import com.talrerel.osmose.core.datalayer.DataResult
import io.reactivex.FlowableEmitter

/**
 * Reads a [DataResult] in batches: each batch of rows is turned into objects, handed to the batch
 * hook (to fill their extra data in one go), then emitted and collected.
 */
class DataFlowable<T> private constructor(private val batchSize: Int) {

    private var onBatch: ((List<T>) -> Unit)? = null

    /** Runs on each batch, before its objects are emitted. */
    fun doOnBatch(action: (List<T>) -> Unit): DataFlowable<T> = apply { onBatch = action }

    /** Rows to read. */
    fun from(result: DataResult): Rows = Rows(result)

    inner class Rows(private val result: DataResult) {
        /** Object made from the current row. */
        fun map(extract: (DataResult) -> T): Builder = Builder(result, extract)
    }

    inner class Builder(private val result: DataResult, private val extract: (DataResult) -> T) {
        private var emitter: FlowableEmitter<in T>? = null

        /** Each object is also sent to the emitter; reading stops once it is cancelled. */
        fun emitTo(emitter: FlowableEmitter<in T>): Builder = apply { this.emitter = emitter }

        /** Reads every row and gives the objects. */
        fun toList(): MutableList<T> {
            val all = ArrayList<T>()
            val batch = ArrayList<T>(batchSize)
            var more = true
            while (more && !cancelled()) {
                batch.clear()
                while (batch.size < batchSize) {
                    if (!result.moveToNext()) {
                        more = false
                        break
                    }
                    batch.add(extract(result))
                }
                if (batch.isEmpty()) break
                onBatch?.invoke(ArrayList(batch))
                for (item in batch) {
                    if (cancelled()) break
                    if (item != null) emitter?.onNext(item)
                    all.add(item)
                }
            }
            return all
        }

        /** Same as [toList]. */
        fun collect(): List<T> = toList()

        private fun cancelled(): Boolean = emitter?.isCancelled == true
    }

    companion object {
        @JvmStatic
        fun <T> withBatchSize(batchSize: Int): DataFlowable<T> = DataFlowable(batchSize)
    }
}
