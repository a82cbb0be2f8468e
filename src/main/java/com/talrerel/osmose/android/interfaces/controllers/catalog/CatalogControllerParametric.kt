package com.talrerel.osmose.android.interfaces.controllers.catalog

import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.io.Serializable
import java.math.BigDecimal
import java.util.EnumMap

/** The parametric sizing of a catalogue: its dimensions screen, then its item count screen. */
interface CatalogControllerParametric {

    /**
     * The values the parametric screens ask for, as they are chosen: sizes in millimetres, counts,
     * and the parametric type the dimensions screen picked (absent values are not chosen yet).
     */
    open class AttributeSelection : Serializable {
        /** Sizes, in millimetres. */
        enum class AttributeValue {
            WIDTH,
            HEIGHT,
            DEPTH
        }

        /** Counts: the number of doors (items) and, for Optissime, the width of one door. */
        enum class Integers {
            ITEM_COUNT,
            ITEM_WIDTH
        }

        protected val sizes = EnumMap<AttributeValue, BigDecimal>(AttributeValue::class.java)
        protected val counts = EnumMap<Integers, Int>(Integers::class.java)

        /** Classic or Optissime, as chosen on the dimensions screen. */
        @JvmField
        var parametricType: Optional<ParametricType> = Optional.absent()

        operator fun get(attribute: AttributeValue): Optional<BigDecimal> = Optional.fromNullable(sizes[attribute])

        operator fun get(attribute: Integers): Optional<Int> = Optional.fromNullable(counts[attribute])

        fun put(attribute: AttributeValue, value: Optional<BigDecimal>) {
            if (value.isPresent) sizes[attribute] = value.get() else sizes.remove(attribute)
        }

        fun put(attribute: Integers, value: Optional<Int>) {
            if (value.isPresent) counts[attribute] = value.get() else counts.remove(attribute)
        }

        private companion object {
            const val serialVersionUID = 1L
        }
    }

    /**
     * The sizes chosen so far, checked against the parametric sizes of the catalog
     * ([ParametricModelProvider.parametricModels]).
     */
    class ParametricData : AttributeSelection() {
        /** The catalog whose sizes bound the values. */
        @JvmField
        var catalogId: Long = -1

        /** True while the sizes are being chosen for another furniture than the one they were for. */
        @JvmField
        var isActive = false

        /** This object is its own filter of the values. */
        fun getFilter(): ParametricData = this

        fun setBigDecimal(attribute: AttributeSelection.AttributeValue, value: BigDecimal?) {
            if (value == null) sizes.remove(attribute) else sizes[attribute] = value
        }

        fun bigDecimal(attribute: AttributeSelection.AttributeValue): Optional<BigDecimal> = Optional.fromNullable(sizes[attribute])

        fun setInteger(attribute: AttributeSelection.Integers, value: Int?) {
            if (value == null) counts.remove(attribute) else counts[attribute] = value
        }

        fun setInteger(attribute: AttributeSelection.Integers, value: Optional<Int>) = put(attribute, value)

        fun integer(attribute: AttributeSelection.Integers): Optional<Int> = Optional.fromNullable(counts[attribute])

        private fun bounds(): ParametricConfiguration? =
            DataLayer.catalogs().catalogById(catalogId)?.let { ParametricModelProvider.get().parametricModels(it) }

        /**
         * Of [criteria], the sizes not given or out of the catalog's bounds (empty: all valid). A depth
         * of 0 is the one of a furniture fitted between two walls (the dimensions screen's "yes").
         */
        fun getSelected(criteria: Array<AttributeSelection.AttributeValue>): Set<AttributeSelection.AttributeValue> {
            val bounds = bounds()
            return criteria.filterTo(LinkedHashSet()) { attribute ->
                val value = sizes[attribute] ?: return@filterTo true
                if (bounds == null || (attribute == AttributeSelection.AttributeValue.DEPTH && value.signum() == 0)) return@filterTo false
                val (min, max) = when (attribute) {
                    AttributeSelection.AttributeValue.WIDTH -> bounds.widthMin to bounds.widthMax
                    AttributeSelection.AttributeValue.HEIGHT -> bounds.heightMin to bounds.heightMax
                    AttributeSelection.AttributeValue.DEPTH -> bounds.depthMin to bounds.depthMax
                }
                (min.signum() > 0 && value < min) || (max.signum() > 0 && value > max)
            }
        }

        /** Of [criteria], the counts not given or out of bounds (empty: all valid). */
        fun getSelected(criteria: Array<AttributeSelection.Integers>): Set<AttributeSelection.Integers> {
            val bounds = bounds()
            return criteria.filterTo(LinkedHashSet()) { attribute ->
                val value = counts[attribute] ?: return@filterTo true
                when (attribute) {
                    AttributeSelection.Integers.ITEM_COUNT -> value < 1
                    AttributeSelection.Integers.ITEM_WIDTH -> bounds != null &&
                        ((bounds.optissimeDoorSizeMin.signum() > 0 && value < bounds.optissimeDoorSizeMin.toInt()) ||
                            (bounds.optissimeDoorSizeMax.signum() > 0 && value > bounds.optissimeDoorSizeMax.toInt()))
                }
            }
        }

        /** True once the width and the item count are chosen. */
        fun hasInformation(): Boolean =
            sizes.containsKey(AttributeSelection.AttributeValue.WIDTH) && counts.containsKey(AttributeSelection.Integers.ITEM_COUNT)

        /** The chosen sizes (Optissime when a door width is chosen); requires [hasInformation]. */
        fun export(): ParametricInformation {
            val width = sizes[AttributeSelection.AttributeValue.WIDTH]!!.toFloat()
            val height = sizes[AttributeSelection.AttributeValue.HEIGHT]?.toFloat() ?: 0f
            val depth = sizes[AttributeSelection.AttributeValue.DEPTH]?.toFloat() ?: 0f
            val count = counts[AttributeSelection.Integers.ITEM_COUNT]!!
            val doorWidth = counts[AttributeSelection.Integers.ITEM_WIDTH]
            return if (doorWidth != null) ParametricInformation.optimumOptissime(depth, height, width, count, doorWidth)
            else ParametricInformation.optimumClassic(depth, height, width, count)
        }

        fun reset() {
            sizes.clear()
            counts.clear()
            parametricType = Optional.absent()
            isActive = false
        }

        fun saveState(outState: Bundle) {
            outState.putLong(CATALOG_KEY, catalogId)
            outState.putBoolean(ACTIVE_KEY, isActive)
            outState.putSerializable(SIZES_KEY, EnumMap(sizes))
            outState.putSerializable(COUNTS_KEY, EnumMap(counts))
            if (parametricType.isPresent) outState.putSerializable(TYPE_KEY, parametricType.get())
        }

        @Suppress("UNCHECKED_CAST")
        fun restoreState(savedState: Bundle?) {
            if (savedState == null) return
            reset()
            catalogId = savedState.getLong(CATALOG_KEY, -1)
            isActive = savedState.getBoolean(ACTIVE_KEY)
            (savedState.getSerializable(SIZES_KEY) as Map<AttributeSelection.AttributeValue, BigDecimal>?)?.let { sizes.putAll(it) }
            (savedState.getSerializable(COUNTS_KEY) as Map<AttributeSelection.Integers, Int>?)?.let { counts.putAll(it) }
            parametricType = Optional.fromNullable(savedState.getSerializable(TYPE_KEY) as ParametricType?)
        }

        private companion object {
            const val serialVersionUID = 1L
            const val CATALOG_KEY = "PARAMETRIC_CATALOG"
            const val ACTIVE_KEY = "PARAMETRIC_ACTIVE"
            const val SIZES_KEY = "PARAMETRIC_SIZES"
            const val COUNTS_KEY = "PARAMETRIC_COUNTS"
            const val TYPE_KEY = "PARAMETRIC_TYPE"
        }
    }

    val data: ParametricData

    fun data(): ParametricData = data

    fun parametricData(): ParametricData = data

    /** The values chosen on the parametric screens. */
    val selection: AttributeSelection
        get() = data

    /** The dimensions of [origin] are valid: the item count follows. */
    fun onDimensionsValidated(origin: CatalogItem)

    /** The item count of [origin] is valid: its end action is taken. */
    fun onItemCountValidated(origin: CatalogItem)

    fun select(origin: CatalogItem) = onDimensionsValidated(origin)

    fun complete(origin: CatalogItem) = onItemCountValidated(origin)
}
