/*
 * Sets the option item id of Optionable objects from a cached lookup filtered by link type. Each
 * optionable is indexed by its reference and, when present, by its categories string, and both key
 * sets go into one query. Each row is applied to the optionables that match its reference or
 * categories, narrowed by linked furniture when the row names one. Rows are applied in order, so a
 * later matching row overwrites an earlier id.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.interfaces.Optionable

/**
 * An [OptionItemData] fills some [Optionable] with Option Item ID
 */
class OptionItemData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Link optionable elements with an option item reference
     * @param optionables       A collection of objects implementing [Optionable] interface
     * @param linkType           The link type to lookup.
     */
    fun fill(linkType: OptionLinkType, optionables: Collection<Optionable>) {
        // Several optionables may share a key, so each key maps to a list; for example, two
        // accessories with reference "A" share one entry.
        val referenceMap = Maps.newHashMapWithExpectedSize<String, MutableList<Optionable>>(optionables.size)
        val categoryMap = Maps.newHashMapWithExpectedSize<String, MutableList<Optionable>>(optionables.size)
        for (optionable in optionables) {
            val reference = optionable.reference()
            var list: MutableList<Optionable>? = referenceMap[reference]
            if (list == null) {
                list = Lists.newArrayListWithCapacity(1)
                referenceMap[reference] = list
            }
            list.add(optionable)

            val categories = optionable.categoriesAsString()
            if (categories.isPresent) {
                list = categoryMap[categories.get()]
                if (list == null) {
                    list = Lists.newArrayListWithCapacity(1)
                    categoryMap[categories.get()] = list
                }
                list.add(optionable)
            }
        }

        val result = instance.dataProvider.cached().optionItemProvider()
                .resultsFor(linkType, referenceMap.keys, categoryMap.keys)
        try {
            while (result.moveToNext()) {
                // Column 0 is read as an optional long, so an absent id is also passed on to
                // setOptionItemId.
                val optionItemId = result.asOptLong(0)
                val optionableReference = result.asStringOrNull(1)
                val optionableCategories = result.asStringOrNull(2)
                val linkedFurnitureReference = result.asStringOrNull(3)
                var linked: MutableList<Optionable>? = null
                if (optionableReference != null) {
                    linked = referenceMap[optionableReference]
                }
                if (optionableCategories != null) {
                    if (linked == null) {
                        linked = categoryMap[optionableCategories]
                    } else {
                        // When a row matches both a reference and a categories string, the two
                        // lists are joined into a new list, so the maps stay unchanged. An
                        // optionable in both lists is set twice with the same id.
                        linked = (linked + categoryMap[optionableCategories]!!).toMutableList()
                    }
                }
                if (linked == null) {
                    continue
                }
                for (optionable in linked) {
                    // A null linked furniture reference applies the row to every linked
                    // optionable. Otherwise, only optionables whose linked furniture raw reference
                    // equals it are updated.
                    if (linkedFurnitureReference == null || linkedFurnitureReference == optionable.linkedFurniture().rawReference()) {
                        optionable.setOptionItemId(optionItemId)
                    }
                }
            }
        } finally {
            // The result is closed even if a lookup or setter throws.
            result.close()
        }
    }


    /**
     * The link type to look for.
     */
    enum class OptionLinkType constructor(private val dbValue: String) {
        ACCESSORY("accessory"),
        FURNITURE("furniture"),
        SHADE("shade");

        fun dbValue(): String {
            return dbValue
        }
    }
}
