package com.talrerel.osmose.core.datalayer.utils

import com.talrerel.osmose.core.datalayer.DataResult
import io.reactivex.FlowableEmitter

/**
 * Reads the rows of a [DataResult] into objects, a batch of rows at a time: each batch is mapped,
 * handed to the batch action (to fill the objects' extra data with one query per batch), then
 * sent to the emitter when one is given. The caller closes the result.
 */
class DataFlowable<T : Any> private constructor(private val batchSize: Int) {
    private var onBatch: ((List<T>) -> Unit)? = null

    /** Runs [action] on each batch once its rows are mapped. */
    fun doOnBatch(action: (List<T>) -> Unit): DataFlowable<T> {
        onBatch = action
        return this
    }

    fun from(result: DataResult): Source = Source(result)

    inner class Source internal constructor(private val result: DataResult) {
        fun map(mapper: (DataResult) -> T): Builder = Builder(result, mapper)
    }

    inner class Builder internal constructor(
        private val result: DataResult,
        private val mapper: (DataResult) -> T
    ) {
        private var emitter: FlowableEmitter<in T>? = null

        /** Sends every object to [emitter]; reading stops once it is cancelled. */
        fun emitTo(emitter: FlowableEmitter<in T>): Builder {
            this.emitter = emitter
            return this
        }

        /** Reads every row and gives all the objects read. */
        fun collect(): MutableList<T> {
            val all = ArrayList<T>()
            val batch = ArrayList<T>(batchSize)
            while (emitter?.isCancelled != true && result.moveToNext()) {
                batch.add(mapper(result))
                if (batch.size >= batchSize) {
                    flush(batch, all)
                }
            }
            flush(batch, all)
            return all
        }

        fun toList(): List<T> = collect()

        private fun flush(batch: MutableList<T>, all: MutableList<T>) {
            if (batch.isEmpty()) return
            onBatch?.invoke(batch)
            val target = emitter
            for (item in batch) {
                if (target != null) {
                    if (target.isCancelled) break
                    target.onNext(item)
                }
                all.add(item)
            }
            batch.clear()
        }
    }

    companion object {
        @JvmStatic
        fun <T : Any> withBatchSize(batchSize: Int): DataFlowable<T> = DataFlowable(batchSize)
    }
}
